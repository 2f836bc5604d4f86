/*
 * Draws an animated trace on the board. A shared Handler repeatedly advances an integer tick
 * counter, and each tick asks the subclass to redraw through onTick; that drawing uses drawCells
 * to paint a sliding window of up to maxTicks recent trace points. start() resets the transform,
 * creates the Handler and begins the tick loop. stop() clears ticks, empties the tracked bounding
 * box, redraws once and drops the Handler, which ends rescheduling. The helpers for grid lines,
 * halos, rings, target markers and the angle indicator all share the one Paint inherited from the
 * base view, so each sets its own style, colour and alpha before drawing.
 */
package ui.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import app.scoring.Point2;
import app.scoring.ColoredPath;

import app.shotgun2.BoundingBox;

import app.scoring.BaseTrace;
import app.scoring.TracePoint;

import app.util.Utilities;

/*
Dev Notes:

This view draws traces over the board, advancing the drawn part of the trace on a timed tick.

 */

public abstract class AnimatedBoardView extends BaseScalableView {
    public boolean useAltColors = false;
    public boolean drawEnabled = true;

    public final float cmPerInch = 2.54f;
    public final float referenceSizeA = 100f;
    public final float referenceSizeB = 91.44f;
    public boolean useMetric = false; // set to true to use metric
    public float targetSizeFactor = 10; // multiplier applied to the reference size when calculating the target size
    public float viewingDistance = 12; // in inches or cm

    /**
     * Width of the visible window: drawCells draws at most this many points ending at the current
     * tick, and half of it sets how many of those feed the tracked box.
     */
    public int maxTicks = 100; // the number of points drawn back from the current tick
    private long tickDelayMs = 70; // how long to wait between each tick
    /**
     * Current playback position in trace points; null means idle, which hasStarted treats as zero
     * and which stop restores.
     */
    public Integer ticks = null;
    /**
     * Created in start and set to null in stop; scheduleTick does nothing without it, so clearing
     * it is what ends the tick loop.
     */
    public Handler handler = null;
    public boolean running = false;
    /**
     * Each tick adds this to ticks, so with the 70 ms delay playback covers 4 points every 70 ms.
     */
    public int tickStep = 4; // how many ticks to increment by every tick
    public boolean showCells = true; // true if the dots should be shown at all

    /**
     * Bounds of the recently drawn points, grown in drawCellRange and reset in stop.
     */
    public BoundingBox tracked = new BoundingBox();

    public AnimatedBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Prevents a second chain of ticks: a repeat call while running would post another
        // self-rescheduling runnable on the same Handler.
        if (running) {
            return;
        } else {
            running = true;
        }

        resetTransform();

        if (handler == null) {
            handler = new Handler();
        }

        // The base version always reports finished, so here ticks is rewound to zero on every
        // start and playback begins from the first point.
        if (isPlaybackFinished())  {
            ticks = 0;
        }

        scheduleTick();
    }

    public void stop() {
        if (!running) {
            return;
        } else {
            running = false;
        }

        // ticks becomes null before onTick so the final redraw sees the idle state;
        // removeCallbacksAndMessages(null) then cancels any tick already posted.
        ticks = null;
        tracked.reset();
        onTick();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
    }

    public boolean isPlaybackFinished() {
        return true;
    }

    public float getTargetSize() {
        float size = useMetric ? referenceSizeA : referenceSizeB;
        size = targetSizeFactor * size; // apply the supplied factor to the reference size
        // Converts inches to centimetres when not metric, so the distance is compared in
        // centimetres.
        double distance = useMetric ? viewingDistance : viewingDistance * cmPerInch;
        // atan2(distance, size) is the angle whose tangent is distance/size; e.g. not metric with
        // factor 10: size 914.4, distance 12 * 2.54 = 30.48, angle about 0.0333 rad or 1.909
        // degrees, so the method returns about 0.955.
        double targetSizeRadians = Math.atan2(distance, size);
        double targetSizeRadians2 = Math.atan2(distance, size);
        double biggestRadianValue = Math.max(targetSizeRadians, targetSizeRadians2);
        double diameter = Math.toDegrees(biggestRadianValue);
        return (float) diameter / 2f; // divide by 2 to make radius
    }

    public boolean hasStarted() {
        // A null counter counts as zero, so the view has started only once a tick has added
        // tickStep.
        int t = ticks == null ? 0 : ticks;
        return t > 0;
    }

    public void scheduleTick() {
        if (handler == null) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null counter is treated as zero before stepping.
                if (ticks == null) {
                    ticks = 0;
                }

                ticks += tickStep;

                // The listener hears every tick, before onTick and even when running is false.
                if (tickListener != null) tickListener.onTick(ticks);

                if (running) {
                    onTick();

                    // Checked after the redraw so the last frame is drawn before stop clears
                    // ticks; stop nulls the handler, so the scheduleTick call below then returns
                    // without posting.
                    if (isPlaybackFinished()) {
                        stop();
                    }
                }

                scheduleTick();
            }
        }, tickDelayMs);
    }

    public interface OnTickListener {
        void onTick(int ticks);
    }

    public OnTickListener tickListener;

    // Draws cells between last ticks and current ticks
    protected void drawCells(Canvas canvas, BaseTrace trace) {
        int end = this.ticks; // how far along in the trace we are (drawing up to this point)
        int start = end - maxTicks; // draw this many points back from where we are now

        // When ticks runs past the trace, the window is pinned to the last point: with 120 points,
        // ticks 150 and maxTicks 100, end becomes 119 and start 19, so points 20 to 119 are drawn.
        // Early on start is negative, e.g. ticks 40 gives -60, and drawCellRange skips the
        // negative indices.
        if (end >= trace.points.size()) {
            end = trace.points.size() - 1;
            start = end - maxTicks;
        }

        drawCellRange(canvas, trace, start, end);
    }

    protected boolean isTrackable(TracePoint p) {
        return true;
    }

    /**
     * Draws the points after start up to and including end, so start itself is excluded; indices
     * outside the trace are skipped rather than failing.
     */
    protected void drawCellRange(Canvas canvas, BaseTrace trace, int start, int end) {
        if (start >= end) {
            return;
        }

        // Only points within range of end feed tracked: with maxTicks 100 that is the last 50 of
        // the window.
        int range = maxTicks / 2;
        paint.setStyle(Paint.Style.FILL);

        if (trace.isDirty) {
            range = 20;
        }

        for (int i = start + 1; i <= end; i++) {
            if (i < 0 || i >= trace.points.size()) {
                continue;
            }

            float radius = thickStroke;
            TracePoint p = (TracePoint) trace.points.get(i);

            // Check if were in recent history before adding point to traced area
            if (!trace.isDirty && isTrackable(p) && i >= end - range) {
                tracked.addPoint(p);
            }

            // Colour precedence: gray for a dirty trace, then the point's override (drawn three
            // times larger), then its default colour when useAltColors is set, then its own colour
            // if non-negative; otherwise the paint keeps whatever colour was set last.
            if (trace.isDirty) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
            } else if (p.colorOverride != null) {
                radius *= 3;
                paint.setColor(getResources().getColor(p.colorOverride));
            } else if (useAltColors) {
                paint.setColor(getResources().getColor(p.defaultColor));
            } else if (p.color >= 0) {
                paint.setColor(getResources().getColor(p.color));
            }

            if (showCells) {
                Point2 point = p.getOrigin();
                canvas.drawCircle(point.x, point.y, radius, paint);


                // Only the newest point of a clean trace gets a ring of twice the stroke. When
                // both marker values exist it also gets the angle indicator, with the end marker
                // as the angle and the start marker as the offset.
                if (!trace.isDirty && i == end) {
                    drawRing(canvas, p.getOrigin(), thickStroke * 2);

                    Float ptmx = p.endMarker.value;
                    Float ptx = p.startMarker.value;

                    if (ptmx != null && ptx != null) {
                        drawAngleIndicator(canvas, p.getOrigin(), ptmx, ptx, p.color);
                    }
                }
            }
        }
    }

    // Draws a horizontal and vertical line that passes through the specified point
    public void drawGrid(Canvas canvas, Point2 point) {
        paint.setStyle(Paint.Style.STROKE);

        // Lighter gray on the light theme and darker on the dark one; the 1 dp stroke set next
        // stays on the shared paint for later drawing.
        if (AppSettings.getInstance().isLightTheme()) {
            paint.setColor(Color.parseColor("#aaaaaa"));
        } else {
            paint.setColor(Color.parseColor("#666666"));
        }

        paint.setStrokeWidth(Utilities.dpToPx(1));

        // draw horizontal line
        canvas.drawLine(0, point.y, viewWidth, point.y, paint);

        // draw vertical line
        canvas.drawLine(point.x, 0, point.x, viewHeight, paint);
    }

    // Draws the halo that fades out
    public void drawHighlight(Canvas canvas, Point2 point) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        int steps = 3;

        // Draws three rings for i = 4, 5, 6: scale is i/8 plus 1/16, giving 0.5625, 0.6875 and
        // 0.8125 of twice baseScale. Alpha is (9 - i) * 49, giving 245, 196 and 147, so larger
        // rings are fainter.
        for (int i = 4; i < (steps + 4); i++) {
            float scale = 1f / 8f * i + (0.50f / 8f);
            float radius = baseScale * 2 * scale;

            int alpha = (9 - i) * (245 / (steps + 2));
            paint.setAlpha(alpha);

            canvas.drawCircle(point.x, point.y, radius, paint);
        }

        // Restores full alpha for the next user of the shared paint.
        paint.setAlpha(255);
    }

    // Draws a cross with a dot for the offset and a line rotated by the angle
    public void drawAngleIndicator(Canvas canvas, Point2 position2, Float angle, Float yOffset, int color) {

        // The indicator box is 2*size square in the top-right corner; size is 75 dp, shrunk in
        // proportion on views narrower than 700 dp, e.g. a 350 dp wide view gives 37.5 dp.
        float size = Utilities.dpToPx(75);
        float baseSize = Utilities.dpToPx(700);
        float scaled = viewWidth * size / baseSize; // scale the relative to the view width
        size = Math.min(scaled, size); // don't let the angle indicator grow past its normal size

        float x = viewWidth - (size * 2);
        float y = 0f;

        paint.setStyle(Paint.Style.STROKE);

        paint.setAlpha(255);

        // Move to top-right
        canvas.save();
        canvas.translate(x, y);

        ColoredPath gridXA = new ColoredPath(R.color.lightGray);
        gridXA.addPoint(new Point2(0, size));
        gridXA.addPoint(new Point2(size + size, size));

        ColoredPath gridXB = new ColoredPath(R.color.lightGray);
        gridXB.addPoint(new Point2(size, 0));
        gridXB.addPoint(new Point2(size, size * 2));

        float maxOffset = size;
        // yOffset is taken as dp, clamped to plus or minus size, then shifted by size so the dot
        // lands between 0 and 2*size, inside the box; e.g. with size 75 dp an offset of 100 dp
        // clamps to 75 and draws at the bottom edge.
        float offset = Utilities.dpToPx(yOffset);

        if (yOffset < 0) {
            offset = Math.max(offset, -maxOffset);
        } else {
            offset = Math.min(offset, maxOffset);

        }

        offset += size;


        gridXA.draw(canvas, paint, getResources());
        gridXB.draw(canvas, paint, getResources());

        // Draw the offset dot
        paint.setColor(ContextCompat.getColor(getContext(), color));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size, offset, Utilities.dpToPx(4), paint);
        canvas.restore(); // roll back translate

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(3));
        // Move to the center of the cross at the offset height
        canvas.save();
        // A fresh transform after restore: translate to the cross centre at the dot's height, then
        // rotate by angle degrees. The two segments, from 0.75*size to size on each side, then
        // form a line through the dot with a gap at its middle.
        canvas.translate(x + size, offset);

        // Rotate around center by angle value
        canvas.rotate(angle);
        ColoredPath indPathA = new ColoredPath(color);
        indPathA.addPoint(new Point2(size * 0.75, 0));
        indPathA.addPoint(new Point2(size, 0));

        ColoredPath indPathB = new ColoredPath(color);
        indPathB.addPoint(new Point2(size * -0.75, 0));
        indPathB.addPoint(new Point2(-size, 0));

        indPathA.draw(canvas, paint, getResources());
        indPathB.draw(canvas, paint, getResources());

        canvas.restore();

        paint.setStrokeWidth(Utilities.dpToPx(1)); // reset stroke width
    }

    public void drawRing(Canvas canvas, Point2 point, float radius) {
        int color;

        if (AppSettings.getInstance().isLightTheme()) {
            color = R.color.mantisGray;
        } else {
            color = R.color.whiteSlight;
        }

        paint.setColor(ContextCompat.getColor(getContext(), color));
        paint.setStyle(Paint.Style.STROKE);
        // 153 of 255 draws the ring at 60 percent opacity.
        paint.setAlpha(153);
        canvas.drawCircle(point.x, point.y, radius, paint);
        paint.setAlpha(255);
    }

    // Draws the halo that goes around target
    public void drawHalo(Canvas canvas, Point2 point) {
        // Radius is the angle from getTargetSize multiplied by baseScale, filled at alpha 102,
        // about 40 percent.
        float targetSize = getTargetSize();


        // Draw halo
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        paint.setAlpha(102);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, targetSize * baseScale, paint);
    }

    protected void drawTarget(Canvas canvas, BaseTrace trace, Point2 targetPoint, int targetIndex) {
        // Hidden while playback is under way; drawn before the first tick and once ticks reaches
        // the number of points.
        if (hasStarted() && ticks < trace.points.size()) {
            return;
        }

        // A dirty trace shows a faint 12 dp disc labelled with targetIndex, the text nudged 2 dp
        // down to sit near the disc's centre; a clean one draws the theme's X bitmap into a 10 dp
        // square centred on the target.
        if (trace.isDirty) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisGray));
            paint.setAlpha(51);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(targetPoint.x, targetPoint.y, Utilities.dpToPx(12), paint);
            paint.setAlpha(255);

            String thiNumber = targetIndex + "";


            paint.setStyle(Paint.Style.FILL);

            paint.setTextSize(Utilities.dpToPx(12));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));

            paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
            paint.setAlpha(191);
            canvas.drawText(thiNumber, targetPoint.x, targetPoint.y + Utilities.dpToPx(2), paint);
        } else {
            float size = Utilities.dpToPx(10);
            RectF rect = new RectF(targetPoint.x - size / 2, targetPoint.y - size / 2, targetPoint.x + size / 2, targetPoint.y + size / 2);
            paint.setAlpha(255);
            Bitmap src = AppSettings.getInstance().isLightTheme() ? redXBitmap : grayXBitmap;
            canvas.drawBitmap(src, null, rect, paint);
        }
    }

    protected void drawAllDots(Canvas canvas, BaseTrace trace) {
        // Draws every point; unlike drawCellRange, drawDotRange includes start and excludes end,
        // so passing the size covers indices 0 to size - 1.
        drawDotRange(canvas, trace, 0, trace.points.size());
    }

    // Draws small dots for each point in the range
    protected void drawDotRange(Canvas canvas, BaseTrace trace, int start, int end) {
        if (!showCells) {
            return; // if we're not showing the dots don't draw
        }

        paint.setStyle(Paint.Style.FILL);

        for (int i = start; i < end; i++) {
            if (i < 0 || i >= trace.points.size()) {
                continue;
            }

            float radius = thickStroke;
            TracePoint p = (TracePoint) trace.points.get(i);
            Point2 point = p.getOrigin();

            // Uses the same colour precedence as drawCellRange, but adds nothing to tracked and
            // draws no ring or indicator.
            if (trace.isDirty) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
            } else if (p.colorOverride != null) {
                radius *= 3;
                paint.setColor(getResources().getColor(p.colorOverride));
            } else if (useAltColors) {
                paint.setColor(getResources().getColor(p.defaultColor));
            } else if (p.color >= 0) {
                paint.setColor(getResources().getColor(p.color));
            }

            canvas.drawCircle(point.x, point.y, radius, paint);
        }
    }
}
