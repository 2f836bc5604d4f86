package app.imagetarget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import image.loader.h_2;

/**
 * A target that receives a loaded image.
 *
 */


public interface ImageTarget {

	/**
	 * @return {@code true} if this target should no longer receive the image
	 */
	boolean isCancelled();

	/**
	 * @return Hash key of this target's source, or the hash code of the instance
	 * if it has none
	 */
	int getKeyHash();

	/**
	 * @return The view wrapped by this target, or {@code null}
	 */
	View getView2();

	/**
	 * @return Height the image should fit into
	 */
	int getHeight();

	/**
	 * @return Width the image should fit into
	 */
	int getWidth();

	/**
	 * @return Scale type for the image
	 */
	h_2 getScaleType();

	/**
	 * Handles the loaded bitmap.
	 *
	 * @param bitmap
	 * @return {@code true} if the bitmap was accepted
	 */
	boolean shouldSetBitmap(Bitmap bitmap);

	/**
	 * Handles the loaded drawable.
	 *
	 * @param drawable
	 * @return {@code true} if the drawable was accepted
	 */
	boolean shouldSetDrawable(Drawable drawable);
}
