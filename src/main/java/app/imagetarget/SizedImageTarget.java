/*
 * Describes a target with no view, whose size and scale type are fixed at construction. It is
 * never cancelled and accepts every bitmap and drawable, so the loader's choices rest only on
 * these values and the key hash.
 */
package app.imagetarget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import image.loader.e_2;
import image.loader.h_2;

/**
 * A target without a view that reports a fixed size and scale type.
 *
 */


public class SizedImageTarget implements ImageTarget {

	protected final h_2 scaleType;
	protected final e_2 imageSize;
	protected final String key;

	public SizedImageTarget(String key, e_2 imageSize, h_2 scaleType) {
		// Both imageSize and scaleType are required. The key may be null or empty.
		if (imageSize == null) {
			throw new IllegalArgumentException("imageSize must not be null");
		}
		if (scaleType == null) {
			throw new IllegalArgumentException("scaleType must not be null");
		}

		this.key = key;
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public int getKeyHash() {
		// A null or empty key falls back to Object's identity hash, so two keyless targets hash
		// differently while targets with equal keys share a hash.
		if (TextUtils.isEmpty(key)) {
			return super.hashCode();
		}
		return key.hashCode();
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public int getHeight() {
		return imageSize.a();
	}

	@Override
	public int getWidth() {
		return imageSize.b();
	}

	@Override
	public h_2 getScaleType() {
		return scaleType;
	}

	@Override
	public boolean shouldSetBitmap(Bitmap bitmap) {
		return true;
	}

	@Override
	public boolean shouldSetDrawable(Drawable drawable) {
		return true;
	}

}
