/*
 * Hands every bitmap straight to the target's shouldSetBitmap, unchanged and ignoring the load
 * source.
 */
package bitmap;

import android.graphics.Bitmap;

import app.imagetarget.ImageTarget;
import image.loader.LoadSource;

public final class DirectBitmapProcessor implements BitmapProcessor{

    @Override
    public void process(Bitmap bitmap, ImageTarget container, LoadSource source){
        container.shouldSetBitmap(bitmap);
    }

}
