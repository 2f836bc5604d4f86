package app.util;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import app.core.DataController;

/**
 * Gives the tests a fresh DataController singleton holding the test application as its context,
 * and drops it again afterwards, so no state passes from one test to the next.
 */
final class AppContext {

    static void attach() {
        // Drops any earlier singleton first, so each attach sees a fresh controller.
        reset();
        DataController.getInstance().context = RuntimeEnvironment.getApplication();
    }

    static void reset() {
        try {
            Field instance = DataController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Nulls the private static instance so the next getInstance() starts over.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private AppContext() {}
}
