/*
 * Callbacks reporting the loading of an image URI into a View: start, success with the Bitmap,
 * cancellation, or failure with a LoadFailure.
 */
package imageloader;

import android.graphics.Bitmap;
import android.view.View;

import image.loader.LoadFailure;

public interface ImageLoadListener {
    void onImageLoadStarted(String imageUri, View view);

    void onImageLoaded(String imageUri, View view, Bitmap loadedImage);

    void onImageLoadCancelled(String imageUri, View view);

    void onImageLoadFailed(String imageUri, View view, LoadFailure failure);
}
