/*
 * Wraps another BitmapCache and forwards reads, removals and key listing unchanged. On put it
 * first removes the first stored entry whose key the comparator reports equal to the new key, then
 * stores the new bitmap.
 */
package app.cache;

import android.graphics.Bitmap;

import app.imagecache.BitmapCache;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class ComparingBitmapCache implements BitmapCache {

    private final BitmapCache cache;
    private final Comparator comparator;

    public ComparingBitmapCache(final BitmapCache cache, final Comparator comparator) {
        this.cache = cache;
        this.comparator = comparator;
    }

    @Override
    public Bitmap get(final String k) {
        return cache.get(k);
    }

    @Override
    public Bitmap remove(final String k) {
        return cache.remove(k);
    }

    @Override
    public boolean put(final String k, final Bitmap v) {
        // Drop the first entry whose key the comparator treats as equal before storing.
        synchronized (cache) {
            String foundKey = null;
            Iterator iterator = cache.keys().iterator();
            while (iterator.hasNext()) {
                String key1 = (String) iterator.next();
                // Compared as (new key, stored key).
                if (comparator.compare(k, key1) == 0) {
                    foundKey = key1;
                    break;
                }
            }
            if (foundKey != null) {
                cache.remove(foundKey);
            }
        }
        return cache.put(k, v);
    }

    @Override
    public Collection keys() {
        return cache.keys();
    }
}
