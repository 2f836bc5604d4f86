/*
 * ImageLoadListener whose four callbacks all ignore their arguments. Callers can pass it where a
 * listener is required, or subclass it and override only the events they need.
 */
package imageloader;

import android.graphics.Bitmap;
import android.view.View;

import image.loader.LoadFailure;

public class EmptyImageLoadListener implements ImageLoadListener {
    public EmptyImageLoadListener() {
    }

    @Override
    public void onImageLoadStarted(String imageUri, View view) {
    }

    @Override
    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onImageLoadCancelled(String imageUri, View view) {
    }

    @Override
    public void onImageLoadFailed(String imageUri, View view, LoadFailure failure) {
    }
}
