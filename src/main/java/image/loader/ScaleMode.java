package image.loader;

import android.widget.ImageView;

public enum ScaleMode {

	FIT_INSIDE,

	CROP;

	/** Maps the view's scale type to FIT_INSIDE for fitting types, otherwise CROP. */
	public static ScaleMode fromImageView(ImageView imageView) {
		// Fit-style types must keep the whole image visible; all other types, including CENTER and
		// MATRIX, are treated as cropping.
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;
		default:
			return CROP;
		}
	}
}
