/*
 * Lets the user pick a point on a target image by dragging. onTick turns the base view's raw touch
 * into fingerPosition, measured from the view centre and shifted by initialZoomMargin, and
 * recomputes imageFrame. invalidateContent reports the raw touch through onPositionSet, and single
 * taps go through onFingerChanged. set() picks the target image and drops the zoom margin for
 * images much taller than wide. getCenter clamps the finger to the target frame when the frame is
 * shown.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.Size;

import archery.target.ArcheryTarget;
import archery.ui.BaseTargetView;

import app.util.DebugLog;
import app.util.Utilities;

public class ArcheryCoordinateView extends BaseTargetView {
	private String tag = "ArcheryCoordinateView";

	public interface FingerListener {
		void onFingerChanged(Point2 point2);

		void onPositionSet(Point2 point2);
	}

	public FingerListener listener;

	private ArcheryTarget imageSource;
	private boolean showFrame = false;

	public Size imageFrame = null;

	/**
	 * Measured from the view centre, not from the top-left corner.
	 */
	private Point2 fingerPosition = new Point2(0, 0);

	public boolean hideFinger = false;

	public ArcheryCoordinateView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.initView();
	}

	@Override
	public void onTick() {
		this.baseScale = 1;

		Size imageFrameSize = this.getImageFrameSize();
		int imageWidth = (int) ((imageFrameSize.width - this.getZoomMargin()) / 2.0);
		int imageHeight = (int) ((imageFrameSize.height - this.getZoomMargin()) / 2.0);
		// Rounded down to even sizes. For example, a frame of 500 with a margin of 41 gives
		// 459/2.0 = 229, and so 458.
		this.imageFrame = new Size(imageWidth * 2, imageHeight * 2);

		// A zero touch means no touch, so the finger stays where it is. A touch on the exact
		// top-left pixel looks the same.
		if (this.touchX != 0 || this.touchY != 0) {
			float xAd = (float) (viewWidth / 2.0);
			float yAd = (float) (viewHeight / 2.0);

			float x = (this.touchX - xAd);
			// Shifted up by initialZoomMargin to match the drawn image.
			float y = (this.touchY - yAd) - this.initialZoomMargin;
			fingerPosition = new Point2(x, y);
		}

		invalidate();
	}

	@Override
	protected void invalidateContent() {
		this.onTick();
		// The listener gets raw touch coordinates, not the centred fingerPosition.
		if (this.listener != null) this.listener.onPositionSet(new Point2(touchX, touchY));
	}

	@Override
	protected void onSingleTap(Point2 pos) {
		if (this.listener != null) this.listener.onFingerChanged(pos);
	}

	public Point2 getCenter() {
		float x = 0 + fingerPosition.x;
		float y = 0 + fingerPosition.y;

		if (this.showFrame) {
			// The finger is clamped to a square of the frame size. With a frame of 400, (250, -30)
			// becomes (200, -30).
			float frameSize = (float) (this.getTargetFrameSize() / 2.0);

			if (x > frameSize) x = frameSize;
			else if (x < -frameSize) x = -frameSize;

			if (y > frameSize) y = frameSize;
			else if (y < -frameSize) y = -frameSize;
		}

		return new Point2(x, y);
	}

	public Point2 getFinger() {
		// Returns the live object, while clearFinger replaces it instead of changing it.
		return fingerPosition;
	}

	// Drops the finger back to the centre; a zero touch keeps it there on the next tick.
	public void clearFinger() {
		touchX = 0;
		touchY = 0;
		fingerPosition = new Point2(0, 0);
	}

	public Size getImageFrameSize() {
		int defaultSize = this.getTargetFrameSize();
		// Without an image, the frame is a square of the target frame size.
		if (this.imageSource == null) return new Size(defaultSize, defaultSize);
		else return this.imageSource.getScaledSize(defaultSize);
	}

	@Override
	public void initView() {
		super.initView();
		// Set after the base init so that init cannot override it.
		this.ignoreTouch = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewHeight == 0 && viewWidth == 0) return;
		hasDrawn = true;

		canvas.save();
		// Moves the origin to the centre, matching fingerPosition.
		canvas.translate(viewWidth / 2f, viewHeight / 2f);

		if (showFrame) {
			int size = this.getTargetFrameSize();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(getResources().getColor(R.color.heat_green));
			canvas.drawRect(new RectF(-size / 2f, -size / 2f, size / 2f, size / 2f), paint);

			Size scaledSize = this.imageSource.getScaledSize(size - this.getZoomMargin());

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utilities.dpToPx(2));
			paint.setColor(getResources().getColor(R.color.heat_blue));
			canvas.drawRect(new RectF(-scaledSize.width / 2f, -scaledSize.height / 2f, scaledSize.width / 2f,
					scaledSize.height / 2f), paint);

			// The violet square around the finger has a side of half this value.
			float margin = size - this.getZoomMargin();
			ColoredPath h = new ColoredPath(R.color.cellGray);
			ColoredPath v = new ColoredPath(R.color.cellGray);

			h.addPoint(new Point2(-scaledSize.width / 2.0, 0.0));
			h.addPoint(new Point2(scaledSize.width / 2.0, 0.0));

			v.addPoint(new Point2(0.0, -scaledSize.height / 2.0));
			v.addPoint(new Point2(0.0, scaledSize.height / 2.0));

			paint.setColor(getResources().getColor(h.color));

			canvas.drawPath(h.getPath(), paint);
			canvas.drawPath(v.getPath(), paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(getResources().getColor(R.color.violet));
			canvas.drawRect(new RectF(fingerPosition.x - margin / 4f, fingerPosition.y -
					margin / 4f, fingerPosition.x + margin / 4f, fingerPosition.y + margin / 4f), paint);
		}

		// The centre marker is drawn only while scrolling and when it is not hidden.
		if (!this.isScrolling) return;
		if (this.hideFinger) return;

		drawCenterMarker(canvas, this.fingerPosition);
	}

	public void set(ArcheryTarget target) {
		imageSource = target;

		if (target != null) {
			Size image = target.getScaledSize(this.getTargetFrameSize());
			DebugLog.logInfo(tag, "" + viewWidth + " x " + viewHeight + " -- " + (image.height -
					image.width) + " > " + this.getZoomMargin());

			// An image taller than wide by more than the current margin loses the margin. For
			// example, a 300×400 image with a margin of 50 gives 100 > 50, so the margin becomes
			// zero.
			if (image.height - image.width > this.getZoomMargin()) {
				DebugLog.logInfo(tag, "Go to zero");
				this.setZoomMargin(0);
			} else DebugLog.logInfo(tag, "Stay zoom margin");
		}
	}
}
