/*
 * Declares a string-keyed Bitmap cache with load, get, put and values.
 */
package app.imagecache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    Bitmap load(String key);

    Bitmap get(String key);

    boolean put(String key, Bitmap image);

    Collection values();
}
