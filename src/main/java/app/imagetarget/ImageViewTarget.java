/*
 * Wraps an ImageView as an image target. Loaded bitmaps and drawables are set on the view, and the
 * scale type comes from the view. When the inherited width or height is not positive, the view's
 * maximum width or height is read by reflection instead.
 */
package app.imagetarget;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import image.loader.h_2;

/**
 * Target backed by an ImageView.
 *
 */


public class ImageViewTarget extends ViewTarget {

	public ImageViewTarget(ImageView view) {
		super(view);
	}

	// Reads a private int field of ImageView; 0 if it is missing or out of range
	private static int readIntField(Object obj, String name) {
		int result = 0;
		try {
			Field field = ImageView.class.getDeclaredField(name);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(obj);

			// Zero, negative values and Integer.MAX_VALUE are all treated like a failed lookup and
			// give 0.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				result = fieldValue;
			}
		} catch (Exception e) {
			// Any reflection failure, including a null value failing to unbox, is passed to
			// c8.c_2.c, and the method still returns 0.
			c8.c_2.c(e);
		}

		return result;
	}

	@Override
	protected void setBitmap(Bitmap bitmap, View view) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	@Override
	protected void setDrawable(Drawable drawable, View view) {
		((ImageView) view).setImageDrawable(drawable);
		// An animated drawable starts playing as soon as it is on the view.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	public h_2 getScaleType() {
		// When viewRef yields no view, the superclass decides the scale type.
		final ImageView imageView = (ImageView) viewRef.get();
		if (imageView != null) {
			return h_2.c(imageView);
		}
		return super.getScaleType();
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		// Example: a layout width of 0 with mMaxWidth 400 gives 400. If the view is gone, the
		// non-positive value is returned as is.
		if (width <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				width = readIntField(imageView, "mMaxWidth");
			}
		}

		return width;
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		if (height <= 0) {
			ImageView imageView = (ImageView) viewRef.get();
			if (imageView != null) {
				height = readIntField(imageView, "mMaxHeight");
			}
		}

		return height;
	}

	@Override
	public ImageView getView2() {
		return (ImageView) super.getView2();
	}
}
