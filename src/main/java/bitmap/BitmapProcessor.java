/*
 * Strategy for delivering a decoded bitmap to an image target, given where the image was loaded
 * from.
 */
package bitmap;

import android.graphics.Bitmap;

import app.imagetarget.ImageTarget;
import image.loader.LoadSource;

public interface BitmapProcessor{
        void process(Bitmap bitmap,
                     ImageTarget container,
                     LoadSource source);
}
