/*
 * Draws a horizontal timeline for one archery shot. setShot sorts the shot's points into five
 * flag-based bands and counts them, onTick turns the longest point count into a pixel scale, and
 * onDraw lays the bands end to end as tinted, bracketed segments near the bottom of the view. Over
 * the bar it adds a dot for a saved comparison shot, a marker where the bands end, second labels
 * counted back from that end, and a cursor at the controller's pin. Touching the view moves that
 * pin. Counts, scale and offset are shared fields, so each draw reflects whatever setShot last
 * stored.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcherySettings;
import archery2.HeatPoint;
import archery2.ShotComparisonManager;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import com.velrazo.croberts.mantis.R;

import ui.board.BaseScalableView;

import app.util.Utilities;

public class ArcheryTimeView extends BaseScalableView {
    private String logTag = "ArcheryTimeView";

    /**
     * Band counts are floats because each is multiplied by baseScale to get a pixel width.
     * maxShots is the point count mapped onto usableWidth, which is the view width less padding on
     * both sides.
     */
    public float lowScoreCount, midScoreCount, highScoreCount, topScoreCount, bullseyeCount, maxShots, usableWidth;
    /**
     * initView replaces these literals with their pixel equivalents.
     */
    public float padding = 14f;
    public float barHeight = 24f;
    private boolean initialized = false;

    /**
     * Number of points the first band is shifted right; it is nonzero only when settings are
     * aligned (see setShot).
     */
    private float startOffset = 0;

    private ArcheryShot shot = null;

    public ArcheryTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Draws the gray X bitmap as a 14dp square centered on the end of the stacked bar, with its
     * top 22dp above the view bottom. drawPos is in bar coordinates, so padding is added back
     * because the canvas translation has already been restored.
     */
    private void drawMarker(Canvas canvas, float drawPos) {
        float markHeight = Utilities.dpToPx(14);
        RectF rect = new RectF(
                drawPos + padding - (markHeight / 2),
                viewHeight - Utilities.dpToPx(22f),
                drawPos + padding + (markHeight / 2),
                viewHeight + markHeight - Utilities.dpToPx(22f));
        canvas.drawBitmap(grayXBitmap, null, rect, paint);
    }

    /**
     * Walks leftward from the bar's end in steps of 100 points (baseScale * 100 pixels), counting
     * ticks; it draws nothing at all while the controller has a pin.
     */
    private void drawTimeTicks(Canvas canvas, float drawPos) {
        if (ArcheryController.getInstance().hasPin()) {
            return;
        }
        drawPos += padding;
        int tickNum = 0;
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStrokeWidth(Utilities.dpToPx(1f));
        paint.setTextAlign(Paint.Align.CENTER);
        while (drawPos > padding) {
            // only the first and the last tick get a label
            if (tickNum == 0 || drawPos - baseScale * 100 < padding) {
                String tick = tickNum + "s";
                // The 10dp size is set only for tick numbers under 10; larger numbers keep
                // whatever text size the paint last had.
                if (tickNum < 10) {
                    paint.setTextSize(Utilities.dpToPxInt(10f));
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(tick, drawPos, Utilities.dpToPx(14f), paint);
            }
            tickNum++;
            drawPos -= baseScale * 100;
        }
    }

    /**
     * Places a red, outlined circle at the pin's share of maxShots across usableWidth; with no
     * current end, pct stays 0 and the cursor sits at the left padding.
     */
    private void drawCursor(Canvas canvas) {
        float pct = 0f;
        if (ArcheryController.getInstance().getCurrentEnd() != null) {
            Integer pin =  ArcheryController.getInstance().getPin();
            pin = pin == null ? 0 : pin;
            pct = pin / maxShots;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.mantisRed));
        float xPos = pct * usableWidth + padding;
        float yPos = viewHeight - Utilities.dpToPx(14f);
        canvas.drawCircle(xPos, yPos, Utilities.dpToPx(10f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        canvas.drawCircle(xPos, yPos, Utilities.dpToPx(10f), paint);
        if (shot != null) {
            int timeNum = shot.getReleaseIndex();
            Integer pin = ArcheryController.getInstance().getPin();
            if (timeNum > 0 && pin != null) {

                // A negative pinOffset is subtracted, so it widens the gap: release 250, pin 150
                // and offset -20 give |100 + 20| = 120, which is divided by
                // ArcheryController.maxScore and shown above the cursor with one decimal.
                int pinFix = ArcheryController.getInstance().pinOffset < 0 ? ArcheryController.getInstance().pinOffset : 0;
                float adjTime = Math.abs((timeNum - pin) - pinFix) / ArcheryController.maxScore;
                String time = Utilities.oneDecimalFormat.format(adjTime) + "s";
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(Utilities.dpToPx(12f));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                canvas.drawText(time, xPos, Utilities.dpToPx(14f), paint);
            }
        }
    }


    /**
     * Strokes only the top and bottom edges of a segment, with no ends. canvas.drawPath colors the
     * lines with the paint, so they take the caller's segment color and alpha, and the stroke
     * width is forced to 2dp.
     */
    private void drawRangeBrackets(Canvas canvas, float startPoint, float length, float yPos, float height) {
        paint.setStrokeWidth(Utilities.dpToPx(2f));
        ColoredPath topLine = new ColoredPath(R.color.whiteSlight);
        topLine.addPoint(new Point2(startPoint, yPos));
        topLine.addPoint(new Point2(startPoint + length, yPos));

        ColoredPath bottomLine = new ColoredPath(R.color.whiteSlight);
        bottomLine.addPoint(new Point2(startPoint, yPos + height));
        bottomLine.addPoint(new Point2(startPoint + length, yPos + height));

        canvas.drawPath(topLine.getPath(), paint);
        canvas.drawPath(bottomLine.getPath(), paint);
    }



    // Recomputes the horizontal scale and redraws
    @Override
    public void onTick() {
        // Example: viewWidth 656 and padding 28 give usableWidth 600; with maxShots 300, each
        // point is 2 pixels wide.
        usableWidth = this.viewWidth - padding * 2;
        baseScale = usableWidth / maxShots;
        invalidate();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // maxShots is zeroed as well, so onTick must recompute the scale before counts are drawn
        // again.
        lowScoreCount = midScoreCount = highScoreCount = topScoreCount = bullseyeCount = maxShots = 0;
        startOffset = 0;
        shot = null;
        invalidate();
    }

    @Override
    protected void invalidateContent() {
        // Only the first content invalidation computes the scale; later calls do nothing here.
        if (!initialized) {
            initialized = true;
            this.onTick();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Converts the dp sizes to pixels.
        padding = Utilities.dpToPx(14f);
        barHeight = Utilities.dpToPx(24f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped only when both dimensions are zero.
        if (viewHeight == 0 && viewWidth == 0) {
            return;
        }
        hasDrawn = true;
        canvas.save();
        // Moves the origin to the left padding and to the bar's top edge, leaving the bar's bottom
        // 2dp above the view bottom. Bar drawing then uses x from 0 and y from 0 to barHeight.
        canvas.translate(padding, viewHeight - barHeight - Utilities.dpToPx(2f));
        // Bands start after startOffset points, and each begins where the previous one ended, so
        // the segments abut in the order low, mid, high, top, bullseye.
        float drawPos = startOffset * baseScale;
        float teal = 0.4F;
        float opacity = 0.7F;

        paint.setAlpha((int)(255 * teal));
        paint.setColor(getResources().getColor(R.color.heat_teal60));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(drawPos, 0, drawPos + (lowScoreCount * baseScale), barHeight), paint);

        paint.setAlpha((int)(255 * opacity));
        paint.setStrokeWidth(thinStroke);
        paint.setStyle(Paint.Style.STROKE);
        drawRangeBrackets(canvas, drawPos, lowScoreCount * baseScale, 0, barHeight);

        drawPos += lowScoreCount * baseScale;
        paint.setAlpha((int)(255 * teal));
        paint.setColor(getResources().getColor(R.color.heat_green60));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(drawPos, 0, drawPos + (midScoreCount * baseScale), barHeight), paint);

        paint.setAlpha((int)(255 * opacity));
        paint.setStyle(Paint.Style.STROKE);
        drawRangeBrackets(canvas, drawPos, midScoreCount * baseScale, 0, barHeight);

        drawPos += midScoreCount * baseScale;
        paint.setAlpha((int)(255 * teal));
        paint.setColor(getResources().getColor(R.color.heat_yellow60));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(drawPos, 0, drawPos + (highScoreCount * baseScale), barHeight), paint);

        paint.setAlpha((int)(255 * opacity));
        paint.setStyle(Paint.Style.STROKE);
        drawRangeBrackets(canvas, drawPos, highScoreCount * baseScale, 0, barHeight);

        drawPos += highScoreCount * baseScale;
        paint.setAlpha((int)(255 * teal));
        paint.setColor(getResources().getColor(R.color.heat_orange60));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(drawPos, 0, drawPos + (topScoreCount * baseScale), barHeight), paint);

        paint.setAlpha((int)(255 * opacity));
        paint.setStyle(Paint.Style.STROKE);
        drawRangeBrackets(canvas, drawPos, topScoreCount * baseScale, 0, barHeight);

        drawPos += topScoreCount * baseScale;
        paint.setAlpha((int)(255 * teal));
        paint.setColor(getResources().getColor(R.color.heat_red60));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(drawPos, 0, drawPos + (bullseyeCount * baseScale), barHeight), paint);

        paint.setAlpha((int)(255 * opacity));
        paint.setStyle(Paint.Style.STROKE);
        drawRangeBrackets(canvas, drawPos, bullseyeCount * baseScale, 0, barHeight);
        paint.setAlpha(255);

        // The comparison dot sits at mid-bar height. When aligned it is placed at a positive
        // pinOffset; otherwise it is placed at the saved shot's release index. Both positions are
        // in points times baseScale.
        if (ShotComparisonManager.hasSavedShot()) {
            float yPos = barHeight / 2;
            paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
            paint.setStyle(Paint.Style.FILL);

            if (ArcherySettings.getInstance().isAligned()) {
                float pinPos = ArcheryController.getInstance().pinOffset;
                if (pinPos > 0) {
                    canvas.drawCircle(pinPos * baseScale, yPos, Utilities.dpToPx(4f), paint);
                }
            } else {
                ArcheryShot shot = ShotComparisonManager.getInstance().getCurrent();
                if (shot != null) {
                    int releaseIndex = shot.getReleaseIndex();
                    if (releaseIndex > 0) {
                        canvas.drawCircle(releaseIndex * baseScale, yPos, Utilities.dpToPx(4f), paint);
                    }
                }
            }
        }

        // Restored before the overlays, which work in full-view coordinates and add padding
        // themselves.
        canvas.restore();
        drawMarker(canvas, drawPos);
        drawTimeTicks(canvas, drawPos);
        drawCursor(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch x is divided by usableWidth without subtracting the left padding, clamped to
        // 0..1 and scaled by the max end size: x 300 over 600 with a max of 400 gives pin 200.
        // Every touch action sets the pin and is consumed.
        float pct = (event.getX() / (viewWidth - padding * 2));
        pct = pct < 0 ? 0 : pct;
        pct = pct > 1 ? 1 : pct;
        int pinLoc =  (int) (ArcheryController.getInstance().getMaxEndSize() * pct);
        ArcheryController.getInstance().setPin(pinLoc);
        return true;
    }


    public void setShot(ArcheryShot shot) {
        // Resets the counts first, so bands never accumulate across calls.
        this.onCleared();
        this.shot = shot;
        if (shot != null) {
            ArcheryShot shot2 = ShotComparisonManager.getInstance().getCurrent();
            int oldShot = shot2 == null ? 0 : shot2.points.size();
            // The scale covers the longer of this shot and the saved comparison shot, so both fit
            // the same width.
            maxShots = Math.max(shot.points.size(), oldShot);
            if (ArcherySettings.getInstance().isAligned()) {
                // Right-aligns a shorter shot: 300 points against a 400-point comparison gives
                // startOffset 100, so its bar ends at usableWidth.
                startOffset = maxShots - shot.points.size();
            }
            for (HeatPoint point : shot.points) {
                // Each point counts in exactly one band, the first match in this order, so the
                // five counts sum to the point count.
                if (point.isLocked) {
                    this.bullseyeCount++;
                } else if (point.orangeFlag) {
                    this.topScoreCount++;
                } else if (point.yellowFlag) {
                    this.highScoreCount++;
                } else if (point.greenFlag) {
                    this.midScoreCount++;
                } else {
                    this.lowScoreCount++;
                }
            }
        }
        // Rescales to the new maxShots and redraws.
        this.onTick();
    }
}
