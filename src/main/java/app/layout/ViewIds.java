package app.layout;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out view ids through View.generateViewId, which avoids clashing with aapt-generated ids.
 */
public abstract class ViewIds {

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Generates a unique view id.
     */
    public static int generateId() {
        return View.generateViewId();
    }
}
