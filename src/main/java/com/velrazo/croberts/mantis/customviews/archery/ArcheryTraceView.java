/*
 * Draws an archery aim trace over target rings, either as a static summary or as a moving window
 * that follows the controller's pin. setTrace builds the main and comparison traces, and onTick
 * then derives baseScale from a bounding box and positions both traces around the view center.
 * When the view has a size and the main trace has bow points, onDraw draws rings shifted to the
 * aim point. Non-live frames then draw the whole trace lines and end points, while live frames
 * draw the recent points up to the pin with direction indicators. start and stop run a Handler
 * loop that advances the pin every timeoutMillis. trailPath is shared state: drawTrace fills it
 * during a frame, and onTick and drawIndicator read it.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.Size;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import archery.target.ArcheryTarget;

import archery.ui.BaseTargetView;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcheryTrace;
import archery2.ArcherySettings;
import archery2.HeatPoint;
import archery2.ShotComparisonManager;
import archery2.TargetTransform;

import java.util.ArrayList;

import app.util.TrendFilter;
import app.util.Utilities;

// Automatically adjust to best scale
public class ArcheryTraceView extends BaseTargetView {
    private String logTag = "ArcheryTraceView";

    public ScaleListener scaleListener;

    public ArcheryTrace mainTrace = new ArcheryTrace();
    private ArcheryTrace compareTrace = null;
    /**
     * Reset at the start of each non-scrolling onDraw pass and by stop, filled by drawTrace, then
     * read by onTick to choose the scaling box and by drawIndicator to size its gap.
     */
    public BoundingBox trailPath = new BoundingBox();
    /**
     * Reset on every drawTrace call, so after a live frame it holds only the last drawn trace's
     * recent origins.
     */
    public BoundingBox recentTrail = new BoundingBox();

    private float pitchAdjust = 0f;
    /**
     * Added to the indicator direction in drawIndicator.
     */
    private float rollAdjust = 0f;

    /**
     * Shared by drawTrace and drawEndPoints, and each resets it first, so an estimate reflects
     * only samples from the call that reads it.
     */
    private TrendFilter speedStats = new TrendFilter();

    public boolean animating = false;
    public Handler handler = null;
    /**
     * Set from drawTrace's result each live frame: true when a locked point fell inside that
     * trace's drawn window.
     */
    public boolean compareShotVisible = false;
    public boolean mainShotVisible = false;

    // Estimated indicator directions for the main and compare traces.
    private Double mainMarker = null;
    private Double compareMarker = null;

    /**
     * Either "I" or "COMPARE"; when a compare trace exists it decides which trace's locked points
     * may enter trailPath.
     */
    private String activeTrace = "I";

    /**
     * When true, isLive is false, setTrace keeps the previous compare trace, locked end points and
     * heat_red lines are skipped, and the target overlay is not drawn.
     */
    public boolean suppressed = false;

    public ArcheryTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Half of the path's getSumX/getSumY becomes the trace center, mapped onto the view center
     * with the uniform baseScale; strokes are rebuilt so the paths use the new transform, so
     * baseScale must already be updated. A null trace, meaning no comparison, is ignored.
     */
    private void positionTrace(ArcheryTrace t, BoundingBox path) {
        if (t == null) {
            return;
        }

        final float centerX = offsetX + viewWidth / 2;
        final float centerY = offsetY + viewHeight / 2;

        t.centerX = path.getSumX() / 2;
        t.centerY = path.getSumY() / 2;

        t.originX = centerX;
        t.originY = centerY;

        t.scaleX = baseScale;
        t.scaleY = t.scaleX;

        t.buildStrokes();
    }

    // Draws the trace up to the pin and returns whether a locked point was drawn.
    private boolean drawTrace(Canvas canvas, ArcheryTrace trace, Point2 more) {
        if (trace == null) {
            return false;
        }

        HeatPoint lastPoint = null;
        boolean isFinishedState = false;

        // A negative pinOffset holds the main trace back and a positive one holds the compare
        // trace back, clamped to 1; e.g. pin 50 with pinOffset -10 draws main up to 40 and compare
        // up to 50.
        int pin = ArcheryController.getInstance().getPin();

        if (ArcheryController.getInstance().pinOffset < 0) {
            if (!trace.dimmed) {
                pin += ArcheryController.getInstance().pinOffset;
                if (pin <= 0) pin = 1;
            }
        }
        else {
            if (trace.dimmed) {
                pin -= ArcheryController.getInstance().pinOffset;
                if (pin <= 0) pin = 1;
            }
        }

        // The compare trace shows half as many points, e.g. a shotLimit of 60 gives it 30.
        int limit = ArcheryController.shotLimit;
        if (trace.dimmed) {
            // For comparing shots.
            limit = ArcheryController.shotLimit / 2;
        }

        // The window is [pin - limit, pin); past the end it slides back to end at size - 1. For
        // example, size 40, pin 50, limit 60 gives endIndex 39 and startIndex -21, and the bounds
        // check then draws indices 0 to 38.
        int startIndex = pin - limit;
        int endIndex = pin;

        if (endIndex >= trace.points.size()) {
            endIndex = trace.points.size() - 1;
            startIndex = endIndex - limit;
        }

        ArrayList<ColoredPath> lines = new ArrayList<>();
        ColoredPath previousPath = null;

        int color = R.color.gray;

        recentTrail.reset();
        speedStats.reset();

        paint.setStyle(Paint.Style.FILL);

        for (int index = startIndex; index < endIndex; index++) {
            if (index >= 0 && index < trace.points.size()) {
                lastPoint = (HeatPoint) trace.points.get(index);
                final boolean isLoose = lastPoint.orangeFlag;
                final boolean isLastPoint = lastPoint.isLocked;

                if (isLastPoint) {
                    isFinishedState = true;
                }

                // Draw trail path.
                if (index > endIndex - 30) {
                    if (compareTrace != null && lastPoint.isLocked) {
                        // Locked points only count toward the trail path of the active trace.
                        if (trace.dimmed && activeTrace.equals("COMPARE")) {
                            trailPath.addPoint(lastPoint);
                        }
                        else if (!trace.dimmed && activeTrace.equals("I")) {
                            trailPath.addPoint(lastPoint);
                        }
                    }
                    else {
                        trailPath.addPoint(lastPoint);
                    }

                    // endMarker values may be null; only present values are averaged.
                    if (lastPoint.endMarker.value != null) {
                        speedStats.addAverageSample((float) lastPoint.endMarker.value);
                    }
                }

                // The last 99 indices feed recentTrail.
                if (index > endIndex - 100) {
                    recentTrail.addPoint(lastPoint.getOrigin());
                }

                color = lastPoint.color;

                // Forcing gray makes every compare point share one color, so the whole compare
                // window becomes a single path.
                if (trace.dimmed) {
                    color = R.color.gray;
                }

                if (previousPath == null) {
                    previousPath = new ColoredPath(color);
                }
                else if (previousPath.color != color) {
                    previousPath.addPoint(lastPoint.getOrigin());
                    lines.add(previousPath);
                    previousPath = new ColoredPath(color);
                    previousPath.addPoint(lastPoint.getOrigin());
                }

                previousPath.addPoint(lastPoint.getOrigin());

                // Override points get triple radius; dimmed points are gray except the window's
                // final one, which gets double radius in its own color.
                float strokeWidth = thickStroke;

                // Emphasize points with an override color.
                if (lastPoint.colorOverride != null) {
                    strokeWidth *= 3f;
                    paint.setColor(getResources().getColor(lastPoint.colorOverride));
                }
                else if (trace.dimmed && index != endIndex - 1) {
                    paint.setColor(getResources().getColor(R.color.gray));
                }
                else {
                    if (trace.dimmed) {
                        strokeWidth *= 2f;
                    }

                    paint.setColor(getResources().getColor(lastPoint.color));
                }

                // Use lastpoint offset!
                canvas.drawCircle(lastPoint.getOrigin().x,
                        lastPoint.getOrigin().y,
                        strokeWidth, paint);
            }
        }

        // The still-open segment is flushed so the final run is drawn too.
        if (previousPath != null) {
            lines.add(previousPath);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);

        for (ColoredPath part : lines) {
            paint.setColor(getResources().getColor(part.color));
            canvas.drawPath(part.getPath(), paint);
        }

        if (lastPoint != null) {
            int hColor = !trace.dimmed ? R.color.whiteSlight : R.color.gray;
            drawHighlight(canvas, lastPoint.getOrigin(), hColor);
        }

        // When a release is set, the points after the pin also count toward the trail path.
        if (trace.lastRelease != null) {
            // Walks from the last point down to endIndex + 1, adding unlocked points, then grows
            // the box around the release by defaultScale.
            for (int i = trace.points.size() - 1; i > endIndex && i >= 0; i--) {
                final TracePoint p = (HeatPoint) trace.points.get(i);
                if (!p.isLocked) trailPath.addPoint(p);
            }

            trailPath.expandBy(trace.lastRelease, ArcheryController.defaultScale);
        }

        // The translation applies to everything in trailPath so far, including points an earlier
        // compare call added in the same frame.
        if (!trace.dimmed) {
            trailPath.translate(trace.offsetX, trace.offsetY);
        }

        if (lastPoint != null) {
            // Estimates update only while the last drawn point is unlocked and an offset exists;
            // otherwise the previous marker stays, so the indicator persists after locking.
            if (!lastPoint.isLocked && more != null) {
                if (trace.dimmed) {
                    compareMarker = speedStats.getEstimate();
                }
                else {
                    mainMarker = speedStats.getEstimate();
                }
            }
        }

        return isFinishedState;
    }

    private void drawIndicator(Canvas canvas, Point2 offset, float direction, int color) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(3f));

        final float lineLength = Utilities.dpToPx(20f);

        // Live with a trail, the gap is half the trail's larger side capped at 2.5 (e.g. a 3 by 1
        // box gives 1.5), then scaled by baseScale.
        float circleRadius = 2.5f;
        if (this.isLive() && !trailPath.isEmpty()) {
            circleRadius = Math.min(2.5f, Math.max(trailPath.getWidth(), trailPath.getHeight()) / 2f);
        }

        float radius = circleRadius * baseScale;

        float degrees = direction + rollAdjust;

        // Angles between 135 and 180 degrees are turned into negative ones.
        if (degrees > 135 && degrees < 180) {
            float diff = 180 - degrees;
            degrees = -1 * diff;
        }

        canvas.save();
        canvas.translate(offset.x, offset.y);
        // Android rotates positive angles clockwise on screen, so negating makes positive
        // directions turn counterclockwise.
        canvas.rotate(-1 * degrees);

        ColoredPath circleBottom = new ColoredPath(color);
        circleBottom.addPoint(new Point2(0, radius));
        circleBottom.addPoint(new Point2(0, radius + lineLength));
        circleBottom.draw(canvas, paint, getResources());

        ColoredPath circleTop = new ColoredPath(color);
        circleTop.addPoint(new Point2(0, -radius));
        circleTop.addPoint(new Point2(0, -radius - lineLength));
        circleTop.draw(canvas, paint, getResources());

        canvas.restore();
    }

    private void drawHighlight(Canvas canvas, Point2 offset, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(2f));
        float radius = Utilities.dpToPx(8f);
        paint.setColor(ContextCompat.getColor(getContext(), color));
        // The alpha lasts until the next setColor call, which replaces it; only the stroke width
        // is restored here.
        paint.setAlpha(125);
        canvas.drawCircle(offset.x, offset.y, radius, paint);
        paint.setStrokeWidth(thinStroke);
    }

    private void drawTraceLines(Canvas canvas, ArcheryTrace trace) {
        if (trace == null) {
            return;
        }

        for (ColoredPath line : trace.paths) {
            // By operator precedence, heat_red lines are drawn only for an undimmed trace when not
            // suppressed; any other color is always drawn.
            if (!suppressed && !trace.dimmed || line.color != R.color.heat_red) {
                paint.setStyle(Paint.Style.STROKE);

                if (trace.dimmed) {
                    int color = getResources()
                            .getColor(R.color.whiteSlight);
                    paint.setColor(color);
                    // Dimmed lines use a faint fixed color, so the comparison stays behind the
                    // main trace; alpha is restored to 255 after the loop.
                    paint.setAlpha(25);
                }
                else {
                    paint.setColor(getResources().getColor(line.color));
                }

                canvas.drawPath(line.getPath(), paint);
            }
        }

        paint.setAlpha(255);
    }

    /**
     * Draws every main-trace point; the last hidden point becomes the indicator position, and the
     * indicator is skipped when no point is hidden.
     */
    private void drawEndPoints(Canvas canvas) {
        final Integer startIndex = 0;
        final Integer endIndex = mainTrace.points.size();

        paint.setStyle(Paint.Style.FILL);

        speedStats.reset();

        Point2 previousPath = null;

        for (int index = startIndex; index < endIndex; index++) {
            HeatPoint lastPoint = (HeatPoint) mainTrace.points.get(index);

            if (suppressed && lastPoint.isLocked) {
                continue;
            }

            if (lastPoint.isHidden) {
                previousPath = lastPoint.getOrigin();
            }

            // Samples add to speedStats, which is reset at the start of this method.
            if (!lastPoint.isLocked) {
                if (lastPoint.endMarker.value != null) {
                    speedStats.addAverageSample((float) lastPoint.endMarker.value);
                }
            }

            float strokeWidth = thickStroke;

            // Emphasize points with an override color.
            if (lastPoint.colorOverride != null) {
                strokeWidth *= 3f;
                paint.setColor(getResources().getColor(lastPoint.colorOverride));
            }
            else {
                paint.setColor(getResources().getColor(lastPoint.color));
            }

            // Use lastpoint offset!
            canvas.drawCircle(lastPoint.getOrigin().x, lastPoint.getOrigin().y, strokeWidth, paint);
        }

        // Draw the direction indicator.
        if (previousPath != null) {
            drawIndicator(canvas,
                previousPath,
                (float) speedStats.getEstimate(),
                R.color.whiteSlight);
        }
    }

    // Adjust offset based on scale and target offset.
    private Point2 computeOffset(ArcheryTarget target, float yMax, float xMax) {
        // Starts at the release point's screen origin. When a land point exists, it is mapped
        // through a TargetTransform built from the target size with the caller's angles as scales,
        // and the result shifted by baseScale times it, so the rings' origin falls where the
        // release point aims.
        int releaseIndex = mainTrace.bow.getReleaseIndex();
        HeatPoint highlightPoint = (HeatPoint) mainTrace.points.get(releaseIndex);
        Point2 offset = highlightPoint.getOrigin();

        Point2 point = mainTrace.bow.getLandPoint();
        if (point != null) {
            final float originalHeight = (float) target.getSize().width;
            final float originalWidth = (float) target.getSize().height;

            final TargetTransform transform = new TargetTransform(originalHeight, originalWidth);
            transform.scaleX = yMax;
            transform.scaleY = xMax;
            Point2 aim = transform.toScreen(point);

            return new Point2(offset.x - (baseScale * aim.x), offset.y - (baseScale * aim.y));
        }

        return offset;
    }

    public void stop() {
        // Without animation there is nothing to cancel; otherwise all pending ticks are removed
        // and the handler dropped, so start creates a fresh one.
        if (!animating) return;

        animating = false;

        trailPath.reset();

        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public void setTrace(ArcheryShot shot) {
        final ArcheryTrace compareShot;

        // Unless suppressed, the comparison comes from the comparison manager's current shot and
        // is marked dimmed, which is how drawing code tells it apart. A null shot yields an empty
        // main trace, and onTick then rescales.
        if (!suppressed) {
            ArcheryShot current = ShotComparisonManager.getInstance().getCurrent();
            if (current == null) {
                compareShot = null;
            } else {
                compareShot = current.buildSummary();
            }

            compareTrace = compareShot;
            if (compareTrace != null) {
                compareTrace.dimmed = true;
            }
        }

        if (shot == null) {
            mainTrace = new ArcheryTrace();
        }
        else {
            mainTrace = shot.buildSummary();
        }

        onTick();
    }

    @Override
    public void onTick() {
        // With no bounds, the scale fits a box grown by 5 around the origin, and positioning and
        // the scale listener are skipped.
        if (mainTrace.bounds.isEmpty()) {
            final BoundingBox newPath = new BoundingBox();
            newPath.expandBy(new Point2(0, 0), 5f);
            this.baseScale = defaultScale(newPath);
            this.invalidate();
            return;
        }
        else {
            BoundingBox path;

            // Live frames follow the trail gathered during the last draw; otherwise the highlight
            // path frames the view.
            if (isLive() && !trailPath.isEmpty()) {
                path = trailPath;
            }
            else {
                path = mainTrace.getHighlightPath();
            }

            this.baseScale = defaultScale(path);

            this.positionTrace(mainTrace, path);
            this.positionTrace(compareTrace, path);
        }

        if (scaleListener != null) {
            // Reports how many trace units fit vertically, e.g. viewHeight 1000 at baseScale 50
            // gives 20.
            scaleListener.onScaleChanged(viewHeight / baseScale);
        }

        this.invalidate();
    }

    @Override
    protected void invalidateContent() {
        // Clearing the pin makes isLive false, so the next tick frames the highlight path.
        ArcheryController.getInstance().setPin(null);
        onTick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewHeight == 0 && viewWidth == 0) {
            return;
        }

        hasDrawn = true;

        // With no bow points only the rings are drawn, centered in the view.
        if (this.mainTrace.bow == null || this.mainTrace.bow.points.size() == 0) {
            float xOffset = offsetX + viewWidth / 2f;
            float yOffset = offsetY + viewHeight / 2f;

            drawRingsLimited(canvas, new Point2(xOffset, yOffset), baseScale, 0f);
        }
        else {
            final Integer releaseIndex = mainTrace.bow.getReleaseIndex();
            Point2 offset = null;

            // Index 0 counts as no release, which leaves offset null, so the live indicators and
            // the gray release marker are skipped.
            if (releaseIndex > 0) {
                HeatPoint highlightPoint = (HeatPoint) mainTrace.points.get(releaseIndex);
                offset = highlightPoint.getOrigin();

                final ArcheryController arrowController = ArcheryController.getInstance();
                final ArcheryTarget target = arrowController.getTargetModel();

                // The target overlay is allowed only when the bow reports a land point.
                target.enabled = this.mainTrace.bow.getLandPoint() != null;

                Size totalSetSize = target.computeTotalSize();
                final int targetDistance = target.getMaxScore();

                // Get max angle covered horizontally, in degrees.
                // tan x = opp / adj
                // x = atan(opp / adj)

                final double tanAngleWidth =
                        Math.atan2(totalSetSize.width, targetDistance);
                final double tanAngleHeight =
                        Math.atan2(totalSetSize.height, targetDistance);

                // atan2 of target size over getMaxScore, in degrees: e.g. width 1 over 10 gives
                // about 5.71; these angles become transform scales and the overlay height.
                float rotationY = (float) Math.toDegrees(tanAngleWidth);
                float rotationX = (float) Math.toDegrees(tanAngleHeight);

                final Point2 aimPointOffset = computeOffset(target, rotationY, rotationX);

                canvas.save();

                // After this translation, rings drawn at (0, 0) land on the aim point.
                canvas.translate(aimPointOffset.x, aimPointOffset.y);

                if (target.enabled && ArcherySettings.getInstance().isTargetTraceEnabled() && !suppressed) {
                    drawRingsLimited(canvas, new Point2(0, 0), baseScale, ArcheryController.defaultScale / 2f);

                    float boxHeight = rotationX * baseScale;

                    drawOverlay(canvas, target, boxHeight, aimPointOffset, true);
                }
                else {
                    drawRingsLimited(canvas, new Point2(0, 0), baseScale, 0f);
                }

                canvas.restore();

                // Target aim point notch
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#666666"));
                // Full-width and full-height lines mark the aim point across the view.
                canvas.drawLine(0, aimPointOffset.y, viewWidth, aimPointOffset.y, paint);
                canvas.drawLine(aimPointOffset.x, 0, aimPointOffset.x, this.viewHeight, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thinStroke);

            // Non-live frames draw compare lines first so the main trace sits on top; live frames
            // draw markers at half alpha instead.
            if (!this.isLive()) {
                paint.setStrokeWidth(thinStroke);
                drawTraceLines(canvas, compareTrace);
                drawTraceLines( canvas, mainTrace);
            }
            else {
                paint.setAlpha(125);

                drawMarkers(canvas, offset);

                paint.setAlpha(255);
            }

            if (!this.isScrolling) {
                // Skipped while scrolling, so trailPath keeps the previous frame's box; otherwise
                // it is rebuilt from this frame only.
                trailPath.reset();

                if (this.isLive()) {
                    // Compare is drawn first, so the main trace paints over it and adds to
                    // trailPath last.
                    boolean compareFinished = drawTrace(canvas, compareTrace, offset);
                    compareShotVisible = compareFinished;

                    boolean mainFinished = drawTrace(canvas, mainTrace, offset);
                    mainShotVisible = mainFinished;

                    if (compareMarker != null && offset != null) {
                        drawIndicator(canvas, offset, (float) (double) compareMarker, R.color.gray);
                    }

                    if (mainMarker != null && offset != null) {
                        drawIndicator(canvas, offset, (float) (double) mainMarker, R.color.whiteSlight);
                    }

                    // When exactly one trace has reached a locked point, activeTrace is set to "I"
                    // if the compare trace has locked and "COMPARE" if the main trace has.
                    if (compareShotVisible && !mainShotVisible) {
                        activeTrace = "I";
                    }
                    else if (mainShotVisible && !compareShotVisible) {
                        activeTrace = "COMPARE";
                    }
                }
                else if (mainTrace.points.size() > 0) {
                    drawEndPoints(canvas);
                }
            }

            if (!this.isLive()) {
                // Drawn last in non-live frames so markers sit above the trace.
                drawMarkers(canvas, offset);
            }
        }
    }

    public void scheduleTick() {
        // Each run advances the pin and reposts itself, so the chain ends only when animating is
        // cleared or the handler is removed.
        if (!animating) return;

        if (handler == null) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ArcheryController.getInstance().incrementPin();

                scheduleTick();
            }
        };

        handler.postDelayed(runnable, ArcheryController.timeoutMillis);
    }

    public void setAbsolutePitchAdjust(float pitch) {
        this.pitchAdjust = pitch;
    }

    public void setAbsoluteRollAdjust(float roll) {
        this.rollAdjust = roll;
    }

    public void drawMarkers(Canvas canvas, Point2 offset) {
        float imageDimensions = Utilities.dpToPx(12F);

        // Index 0 means no clicker; the same rule holds for the arrow index below. Each marker
        // bitmap is a 12dp square centered on its point.
        final Integer clickerIndex = mainTrace.bow.getClickerIndex();

        // Draw clicker marker
        if (clickerIndex != 0) {
            Point2 clickerOffset = ((HeatPoint) mainTrace.points.get(clickerIndex)).getOrigin();

            RectF markerRect = new RectF(clickerOffset.x - imageDimensions / 2f,
                    clickerOffset.y - imageDimensions / 2f,
                    clickerOffset.x + imageDimensions / 2f,
                    clickerOffset.y + imageDimensions / 2f);

            canvas.drawBitmap(this.clickerBitmap, null, markerRect, paint);
        }

        final Integer arrowIndex = mainTrace.bow.getArrowIndex();

        // Draw landing location marker
        if (arrowIndex != 0) {
            Point2 arrowOffset = ((HeatPoint) mainTrace.points.get(arrowIndex)).getOrigin();

            RectF markerRect = new RectF(arrowOffset.x - imageDimensions / 2f,
                    arrowOffset.y - imageDimensions / 2f,
                    arrowOffset.x + imageDimensions / 2f,
                    arrowOffset.y + imageDimensions / 2f);

            canvas.drawBitmap(this.redXBitmap, null, markerRect, paint);
        }

        // A gray X marks the release point when one exists.
        if (offset != null) {
            RectF markerRect = new RectF(offset.x - imageDimensions / 2f,
                    offset.y - imageDimensions / 2f,
                    offset.x + imageDimensions / 2f,
                    offset.y + imageDimensions / 2f);

            canvas.drawBitmap(this.grayXBitmap, null, markerRect, paint);
        }
    }

    public boolean isLive() {
        return !suppressed && ArcheryController.getInstance().hasPin();
    }

    public void start() {
        // A second start is ignored. new Handler() binds to the calling thread's Looper, and the
        // first pin increment happens one timeoutMillis later.
        if (animating) return;

        animating = true;

        resetTransform();

        if (handler == null) {
            handler = new Handler();
        }

        scheduleTick();
    }

    /**
     * Receives viewHeight divided by baseScale each time onTick rescales a non-empty trace.
     */
    public interface ScaleListener {
        public void onScaleChanged(float scale);
    }
}
