/*
 * Builds scalable target views around a frame size and a zoom margin that change with scrolling.
 * It also offers drawing helpers for gray and red rings, a layered center marker and a target
 * overlay. The zoom margin starts at 75 dp and can be replaced through setZoomMargin, which
 * redraws. getZoomMargin uses the full margin while scrolling and a quarter of it otherwise. All
 * helpers share the inherited paint and set its style, color and width each time they run.
 */
package archery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;

import app.util.Utilities;

import archery.target.ArcheryTarget;

import ui.board.BaseScalableView;

/**
 * Base scalable view for views that draw archery targets, with shared drawing helpers
 * and zoom margin handling.
 */
public abstract class BaseTargetView extends BaseScalableView {

    public final float referenceSize = 944f;
    /**
     * Starting margin in pixels, converted from 75 dp at construction; also the initial resolution
     * margin.
     */
    public float initialZoomMargin;
    /**
     * When true, getTargetFrameSize subtracts the scaled zoom margin.
     */
    public boolean marginInset;
    /**
     * Copied onto the target's dimmed flag by drawOverlay.
     */
    public boolean mirrored;
    protected Bitmap clickerBitmap;
    private float resolutionZoomMargin;

    public BaseTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialZoomMargin = Utilities.dpToPx(75f);
        resolutionZoomMargin = initialZoomMargin;
        marginInset = false;

        mirrored = false;
    }

    public float getResolutionZoomMargin() {
        return resolutionZoomMargin;
    }

    /**
     * Takes the smaller view side times baseScale and, if marginInset, subtracts the current zoom
     * margin times baseScale. For example, a 1000 by 800 view at baseScale 1 with a margin of 50
     * gives 800, or 750 when inset, truncated to int.
     */
    public int getTargetFrameSize() {
        float referenceRatio = (float) Math.min(viewWidth, viewHeight) * baseScale;
        referenceRatio = marginInset ? referenceRatio - getZoomMargin() * baseScale : referenceRatio;
        return (int) referenceRatio;
    }

    /**
     * For example, a 200 px margin is used as 200 while scrolling and as 50 otherwise.
     */
    public float getZoomMargin() {
        return isScrolling ? resolutionZoomMargin : resolutionZoomMargin / (float) 4;
    }

    @Override
    protected void initView() {
        super.initView();
        // Decoded once after the base view is initialised and kept for subclasses.
        clickerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.clicker);
    }

    public void drawRings(Canvas canvas, Point2 center, double radius) {
        drawRingsLimited(canvas, center, radius, null);
    }

    /**
     * The first gray ring sits at 0.2 times radius, and rings 1 to 9 at 0.5 times radius times i.
     * A ring is skipped unless it lies beyond radius times max. For radius 10 and max 2 only rings
     * 25 to 45 are drawn, and the last one gets alpha (10-9)*245/5 = 49. The eleven red rings at
     * 5, 10 up to 55 times radius then reuse that alpha, or 255 if no gray ring was drawn.
     */
    public void drawRingsLimited(Canvas canvas, Point2 center, double radius, Float max) {
        int alpha = 255;

        paint.setStrokeWidth(Utilities.dpToPx(1f));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < 10; i++) {
            float ringRadius = (float) (radius * .5 * (double) i);
            float centerRadius = .2f;

            if (i == 0) {
                ringRadius = (float) (radius * (double) centerRadius);
            }

            // Only rings outside the limit are drawn
            if (max == null || ringRadius > radius * (double) max) {
                alpha = (10 - i) * 245 / 5;
                paint.setAlpha(alpha);
                canvas.drawCircle(center.x, center.y, ringRadius, paint);
            }
        }

        paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
        paint.setAlpha(alpha); // Alpha of the last drawn gray ring

        for (int i = 1; i < 12; i++) {
            float ringRadius = (float) (i * 5f * radius);
            canvas.drawCircle(center.x, center.y, ringRadius, paint);
        }

        // Restores full opacity so later drawing with the shared paint is not faded.
        paint.setAlpha(255);
    }

    public void drawCenterMarker(Canvas canvas, Point2 center) {

        // 36 dp while scrolling, 18 dp otherwise.
        float radius = Utilities.dpToPx(36f);
        radius = isScrolling ? radius : radius / 2;

        // Each circle is drawn twice, first a wider gray stroke and then a narrower colored one on
        // top, which leaves a gray outline around the color.
        paint.setStyle(Paint.Style.STROKE);

        // Outer circle
        paint.setColor(getResources().getColor(R.color.mantisGray));
        paint.setStrokeWidth(Utilities.dpToPx(5f));
        canvas.drawCircle(center.x, center.y, radius, paint);

        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStrokeWidth(Utilities.dpToPx(2f));
        canvas.drawCircle(center.x, center.y, radius, paint);

        // Center circle
        paint.setColor(getResources().getColor(R.color.mantisGray));
        paint.setStrokeWidth(Utilities.dpToPx(4f));
        canvas.drawCircle(center.x, center.y, Utilities.dpToPx(8f), paint);

        paint.setColor(getResources().getColor(R.color.heat_green));
        paint.setStrokeWidth(Utilities.dpToPx(2f));
        canvas.drawCircle(center.x, center.y, Utilities.dpToPx(8f), paint);

        // Middle circle
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width stays at the 2 dp set just above.
        paint.setColor(getResources().getColor(R.color.mantisGray));
        canvas.drawCircle(center.x, center.y, Utilities.dpToPx(1f), paint);

        paint.setColor(getResources().getColor(R.color.violet));
        canvas.drawCircle(center.x, center.y, Utilities.dpToPx(.5f), paint);
    }

    /**
     * Draws the target into a square of side targetSize centered on the canvas origin, so the
     * caller must already have translated to the center. The target's highlighted flag receives
     * the inverse of the argument. For targets with children, the canvas is restored, saved again
     * and re-translated, which relies on a save made by the caller beforehand.
     */
    protected void drawOverlay(Canvas canvas, ArcheryTarget target, float targetSize, Point2 center, boolean highlighted) {

        float rectSize = targetSize / 2f;
        RectF targetRect = new RectF(-rectSize, -rectSize, rectSize, rectSize);

        target.highlighted = !highlighted;
        target.dimmed = mirrored;
        target.draw(getContext(), canvas, paint, getResources(), targetRect);

        if (target.hasChildren()) {
            canvas.restore();
            canvas.save();
            canvas.translate(center.x, center.y);
        }
    }

    /**
     * Replaces the base margin that getZoomMargin scales, then redraws through onTick.
     */
    public void setZoomMargin(float val) {
        this.resolutionZoomMargin = val;
        onTick();
    }
}
