/*
 * Draws one target trace as scaled dots, with its related traces in gray, cluster cursors,
 * selection markers and a dashed tail, and can animate the trace as a sliding window of points.
 * setTrace loads a trace and its aggregate, works out the related traces, the active cluster and a
 * selection box, then calls onTick. onTick picks a bounding box to frame, derives baseScale from
 * it, scales every trace into that shared screen space, and either starts playback or invalidates
 * so onDraw repaints. During playback a Handler posts a tick every updateIntervalMs that advances
 * playbackPosition and calls onTick until the end of the trace. pointBox is shared: onDraw
 * rebuilds it from the points it draws, and the next onTick uses it to frame the view.
 */
package com.velrazo.croberts.mantis.modules.multitarget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import app.targets.MultipleTargetAggregate;
import app.targets.MultipleTargetCompareController;
import app.targets.MultipleTargetController;
import app.targets.TargetCluster;
import app.targets.TraceMetrics;

import java.util.ArrayList;

import ui.board.BaseScalableView;

import app.util.DebugLog;
import app.util.Utilities;

public class MultipleTargetTraceView extends BaseScalableView {

    /**
     * Log tag for the DebugLog messages written when the view cannot draw yet.
     */
    private String tag = MultipleTargetTraceView.class.getSimpleName();

    /**
     * Trace being shown; null makes onTick and onDraw do nothing but log and invalidate.
     */
    private TraceMetrics currentTrace;

    /**
     * Aggregate that supplies the related traces, the clusters and the selected target for the
     * current trace.
     */
    private MultipleTargetAggregate traceSet;
    /**
     * Rebuilt on each onDraw from the most recent points drawn, then used by onTick as the framing
     * box during non-live playback; stopPlayback clears it.
     */
    public BoundingBox pointBox = new BoundingBox();
    /**
     * Square of half-width zoom around the current trace's selected point, built in setTrace;
     * merged into pointBox when not auto-scrolling, and in range-only auto-scroll entering it
     * latches reachedEnd.
     */
    private BoundingBox selectionBox = new BoundingBox();

    /**
     * Targets of the current trace's cluster, or just the current trace when it has no cluster;
     * their markers are drawn when there is at most one related trace.
     */
    private ArrayList activeTraces = new ArrayList();
    /**
     * Traces chosen by selectTargets for the current sequence and default index; they are drawn in
     * gray behind the current trace.
     */
    private ArrayList relatedTraces = new ArrayList();

    /**
     * When true, getController prefers the active comparison controller over the shared one.
     */
    public boolean useCustomController = false;

    /**
     * Set when a pending advance starts playback, cleared by stopPlayback; dim segments of the
     * selected target are drawn only while it is true.
     */
    private boolean autoScroll = false;

    /**
     * Neighbouring clusters found in setTrace; the previous one is dropped when its last point
     * lies closer than zoom to the current cluster's last point.
     */
    private TargetCluster previousTraceGroup = null;
    private TargetCluster nextTraceGroup = null;
    /**
     * Latched in range-only auto-scroll once the playback head enters selectionBox; from then the
     * framing follows the trace's final point.
     */
    private boolean reachedEnd = false;

    /**
     * Delay between playback ticks; 40 ms gives about 25 ticks per second.
     */
    private long updateIntervalMs = 40L;

    /**
     * Created lazily by startPlayback and set back to null by stopPlayback, which is what ends the
     * tick loop.
     */
    public Handler handler = null;
    public boolean running = false;
    /**
     * Null means playback has not begun; the first tick seeds it from the clamped transition index
     * before adding playbackStep.
     */
    public Integer playbackPosition = null;
    /**
     * Points advanced per tick; 8 points every 40 ms plays 200 points per second.
     */
    public int playbackStep = 8;
    /**
     * Number of points behind the playback head that stay visible, and the tail length used for
     * the selected target.
     */
    public int windowLength = 200;
    public boolean hidePoints = false;

    /**
     * Scaling and drawing state is set up later through setTrace and onTick, not here.
     */
    public MultipleTargetTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the trace into the shared screen space: the window's center (half of its getSumX and
     * getSumY) maps to the given origin, and every trace gets the same baseScale so all of them
     * overlay; buildSegments runs last so it sees the new values.
     */
    private void applyScale(TraceMetrics trace, BoundingBox window, float originX, float originY){
        trace.centerX = window.getSumX() / 2f;
        trace.centerY = window.getSumY() / 2f;
        trace.originX = originX;
        trace.originY = originY;
        trace.scaleX = trace.scaleY = this.baseScale;
        trace.buildSegments();
    }

    /**
     * Requires a non-null playbackPosition, which holds because onDraw calls this only after
     * playback has started.
     */
    private void drawScaledTrace(Canvas canvas, TraceMetrics traceMetrics){
        int minIndex = 0;

        // Trailing window ending at the head; at position 250 with length 200 it spans indices 50
        // to 250.
        int windowStart = playbackPosition - windowLength;
        int windowEnd = playbackPosition;

        // In live mode the window never starts more than 20 points before the trace's transition
        // index.
        if (isLiveMode()){
            minIndex = traceMetrics.getTransitionIndex() - 20;
            windowStart = Math.max(windowStart, minIndex);
        }

        // Past the last point the window pins to the end and keeps its length; with 100 points and
        // position 260 it becomes -101 to 99.
        if (windowEnd >= traceMetrics.points.size()){
            windowEnd = traceMetrics.points.size() - 1;
            windowStart = windowEnd - windowLength;
        }

        // A negative start means the window runs off the front of this trace, so the selected
        // target's tail fills in; with start -101 and a 300-point target that tail is indices 198
        // to 299.
        if (windowStart < 0 || this.isLiveMode()){
            TraceMetrics selectedTrace = traceSet.getSelectedTarget();
            if (selectedTrace != null){
                int selectedEnd = selectedTrace.points.size() - 1;
                // In live mode a truncated selected target is drawn from the playback head to its
                // end instead.
                if (selectedTrace.truncated && isLiveMode()){
                    drawSegment(canvas, selectedTrace, playbackPosition, selectedEnd, true);
                } else {
                    drawSegment(canvas, selectedTrace, selectedEnd + windowStart, selectedEnd, true);
                }
            }
        }

        drawSegment(canvas, traceMetrics, windowStart, windowEnd, false);
    }

    /**
     * Draws indices startIndex to endIndex inclusive, skipping any outside the list, and grows
     * pointBox so the next onTick can frame the recent part of the trace.
     */
    private void drawSegment(Canvas canvas, TraceMetrics trace, int startIndex, int endIndex, boolean dim){
        // Dim segments are shown only during auto-scroll and never in range-only mode.
        if (dim && (!autoScroll || MultipleTargetController.getInstance().getGameMode().isRangeOnly()))
            return;

        paint.setStyle(Paint.Style.FILL);

        for (int i = startIndex; i <= endIndex; i++){
            if (i < 0 || i >= trace.points.size())
                continue;

            TracePoint point = (TracePoint) trace.points.get(i);

            // In live mode only the head point goes into pointBox; otherwise a non-dim segment
            // adds its last 30 points, e.g. 221 to 250 for end 250.
            if (isLiveMode() && i == endIndex){
                this.pointBox.addPoint(point);
            } else if (!dim && i > endIndex - 30) {
                this.pointBox.addPoint(point);
            }

            // Color precedence: related traces (validFlag) are gray, then a per-point override
            // drawn at triple size, then defaultColor when the controller is enabled, then the
            // point's own color.
            float stroke = this.thickStroke;
            if (trace.validFlag){
                paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
            } else if (point.colorOverride != null){
                stroke *= 3;
                paint.setColor(getResources().getColor(point.colorOverride));
            } else if (MultipleTargetController.enabled) {
                paint.setColor(getResources().getColor(point.defaultColor));
            } else {
                paint.setColor(getResources().getColor(point.color));
            }

            // In live mode dim points are not painted, though the head of a dim segment still went
            // into pointBox above.
            if (!dim || !isLiveMode())
                canvas.drawCircle(point.getOrigin().x, point.getOrigin().y, stroke, paint);
        }

        // Dim segments end here except in live mode, where they may still feed the framing below.
        if (dim && !isLiveMode())
            return;

        // While auto-scrolling the camera follows the last point drawn; otherwise the selection
        // box is kept in view.
        if (autoScroll){
            TracePoint lastPointDrawn = (TracePoint) trace.points.get(endIndex);
            // In range-only mode, once the head reaches the selection box the framing jumps to the
            // trace's final point and stays there.
            if (MultipleTargetController.getInstance().getGameMode().isRangeOnly()){
                if (!this.reachedEnd && selectionBox.containsPoint(lastPointDrawn))
                    this.reachedEnd = true;
                if (this.reachedEnd)
                    lastPointDrawn = (TracePoint) trace.points.get(trace.points.size() - 1);
            }

            // Outside live mode pointBox is padded by zoom on every side of the followed point so
            // it is not framed at the edge.
            if (!isLiveMode()){
                pointBox.includeX(lastPointDrawn.x + MultipleTargetController.zoom);
                pointBox.includeX(lastPointDrawn.x - MultipleTargetController.zoom);
                pointBox.includeY(lastPointDrawn.y + MultipleTargetController.zoom);
                pointBox.includeY(lastPointDrawn.y - MultipleTargetController.zoom);
            }

        } else {
            if (!this.selectionBox.isEmpty())
                this.pointBox.merge(selectionBox);
        }

        // A truncated trace in live mode also keeps its first point, padded by zoom, inside the
        // frame.
        if (trace.truncated && !dim){
            if (isLiveMode()){
                TracePoint firstPoint = trace.points.size() == 0 ? null : (TracePoint) trace.points.get(0);
                if (firstPoint != null){
                    pointBox.includeX(firstPoint.x - MultipleTargetController.zoom);
                    pointBox.includeX(firstPoint.x + MultipleTargetController.zoom);
                    pointBox.includeY(firstPoint.y - MultipleTargetController.zoom);
                    pointBox.includeY(firstPoint.y + MultipleTargetController.zoom);
                }
            }
        }
    }

    /**
     * Draws a heading glyph at the given point, rotated by the negated first value of the current
     * trace; with baseScale 40 the ring sits 30 px from the point with radius 6. Nothing is drawn
     * when that value is null, and save and restore keep the rotation from leaking into later
     * drawing.
     */
    private void drawHeading(Canvas canvas, Point2 locationPoint){
        float minPointRadius = this.baseScale * MultipleTargetController.sizeFactor;
        // End ticks start at minPointRadius on both sides and extend a further 20% of it.
        float headingLength = minPointRadius * .2f;
        Float heading = this.currentTrace.getFirstValue();
        if (heading == null)
            return;

        canvas.save();
        canvas.translate(locationPoint.x, locationPoint.y);
        canvas.rotate(-1 * heading);

        float headingY = -this.baseScale * .75f;
        float headRadius = .15f * this.baseScale;

        paint.setStyle(Paint.Style.STROKE);
        // The two short paths cross through the small ring, forming a crosshair inside it.
        ColoredPath circleShape = new ColoredPath(R.color.whiteGray);
        circleShape.addPoint(new Point2(0, headingY - headRadius));
        circleShape.addPoint(new Point2(0, headingY + headRadius));

        ColoredPath lateralShape = new ColoredPath(R.color.whiteGray);
        lateralShape.addPoint(new Point2(-headRadius, headingY));
        lateralShape.addPoint(new Point2(headRadius, headingY));

        paint.setColor(getResources().getColor(circleShape.color));
        canvas.drawCircle(0, headingY, headRadius, paint);
        canvas.drawPath(circleShape.getPath(), paint);
        canvas.drawPath(lateralShape.getPath(), paint);

        ColoredPath endCapShape = new ColoredPath(R.color.whiteGray);
        endCapShape.addPoint(new Point2(minPointRadius, 0));
        endCapShape.addPoint(new Point2(minPointRadius + headingLength, 0));

        ColoredPath endCapShapeRight = new ColoredPath(R.color.whiteGray);
        endCapShapeRight.addPoint(new Point2(-minPointRadius, 0));
        endCapShapeRight.addPoint(new Point2(-minPointRadius - headingLength, 0));

        canvas.drawPath(endCapShape.getPath(), paint);
        canvas.drawPath(endCapShapeRight.getPath(), paint);
        canvas.restore();
    }

    /**
     * Draws three fading rings around center, plus full-width and full-height guide lines through
     * cursor when highlighted; the rings use whatever paint style is already set.
     */
    private void drawCursor(Canvas canvas, Point2 cursor, Point2 center, boolean highlight){
        if (highlight){
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#666666"));
            paint.setStrokeWidth(Utilities.dpToPx(1f));
            canvas.drawLine(0, cursor.y, this.viewWidth, cursor.y, paint);
            canvas.drawLine(cursor.x, 0, cursor.x, this.viewHeight, paint);
        }

        // concentric rings, fading outward
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        // For i = 4, 5, 6 the radius is 1.125, 1.375 and 1.625 times baseScale, with alpha 245,
        // 196 and 147.
        for (int i = 4; i < 7; i++){
            float scaleFactor = (i / 8f) + (1f/16f);
            float radius = baseScale * 2 * scaleFactor;
            paint.setAlpha((9 - i) * 245 / 5);
            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        // Alpha is restored so later drawing is opaque.
        paint.setAlpha(255);
    }

    /**
     * Draws a dashed line from a key point of the current trace to its last point, 10 px on and 20
     * px off, and clears the path effect afterwards so later strokes are solid.
     */
    private void drawDashedPath(Canvas canvas){
        // In index-two mode the line starts at the over-travel point, drawn only when its score is
        // not -1 and the index exists; this mode never falls through to the transition line.
        if (MultipleTargetController.isIndexTwo()){
            Integer overTravelIndex = this.currentTrace.getOverTravelIndex();
            if (this.currentTrace.getOverTravelScore() != -1 && overTravelIndex != null){
                ColoredPath dashedPath = new ColoredPath(R.color.whiteSlight);
                TracePoint overTravelPoint = (TracePoint) this.currentTrace.points.get(overTravelIndex);
                dashedPath.addPoint(overTravelPoint.getOrigin());
                TracePoint lastPoint = (TracePoint) this.currentTrace.points.get(this.currentTrace.points.size() - 1);
                dashedPath.addPoint(lastPoint.getOrigin());
                paint.setColor(ContextCompat.getColor(getContext(), dashedPath.color));
                paint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
                canvas.drawPath(dashedPath.getPath(), paint);
                paint.setPathEffect(null);
            }
            return;
        }

        // Otherwise the line starts at the clamped transition index, and only in live mode with a
        // transition score other than -1.
        if (!isLiveMode() || this.currentTrace.getTransitionScore() == -1)
            return;

        ColoredPath dashedPath = new ColoredPath(R.color.whiteSlight);
        TracePoint transitionPoint = (TracePoint) this.currentTrace.points.get(this.currentTrace.getClampedTransitionIndex());
        dashedPath.addPoint(transitionPoint.getOrigin());
        TracePoint lastPoint = (TracePoint) this.currentTrace.points.get(this.currentTrace.points.size() - 1);
        dashedPath.addPoint(lastPoint.getOrigin());
        paint.setColor(ContextCompat.getColor(getContext(), dashedPath.color));
        paint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
        canvas.drawPath(dashedPath.getPath(), paint);
        paint.setPathEffect(null);
    }

    /**
     * Converts the cluster's last point through the current trace's transform, which is valid for
     * every trace because onTick scales all of them with the same box; the cursor and ring center
     * are the same point.
     */
    private void drawGroup(Canvas canvas, TargetCluster traceGroup, boolean selected){
        Point2 cursor = this.currentTrace.toScreenPoint(traceGroup.lastPoint);
        drawCursor(canvas, cursor, cursor, selected);
    }

    /**
     * Static (non-playback) drawing: range-only mode starts at the trace's start index, and
     * otherwise the selected target's tail of heat points is drawn first so the trace lies on top.
     */
    private void drawTrace(Canvas canvas, TraceMetrics trace){
        int startIndex = 0;
        if(MultipleTargetController.getInstance().getGameMode().isRangeOnly())
            startIndex = trace.getStartIndex();
        else {
            TraceMetrics targetTrace = traceSet.getSelectedTarget();
            if (targetTrace != null){
                BoundingBox targetBounds = targetTrace.bounds;
                // The tail appears only when the target's bounds exceed zoom; because drawPoints
                // has an exclusive end, a 500-point target shows indices 299 to 498.
                if (targetBounds.exceeds(MultipleTargetController.zoom)){
                    int startTargetIndex = targetTrace.points.size() - 1;
                    startTargetIndex = startTargetIndex - this.windowLength;
                    int endTargetIndex = targetTrace.points.size() - 1;
                    drawPoints(canvas, targetTrace, startTargetIndex, endTargetIndex, true);
                }
            }
        }
        // The end is the list size because drawPoints excludes its end index.
        drawPoints(canvas, trace, startIndex, trace.points.size(), false);
    }

    /**
     * Draws indices startIndex up to but not including endIndex, unlike drawSegment's inclusive
     * end; with onlyGoodValues only heat-yellow and heat-orange points are kept.
     */
    private void drawPoints(Canvas canvas, TraceMetrics traceMetrics, int startIndex, int endIndex, boolean onlyGoodValues){
        paint.setStyle(Paint.Style.FILL);

        for (int i = startIndex; i < endIndex; i++){
            if (i < 0 || i >= traceMetrics.points.size())
                continue;

            TracePoint point = (TracePoint) traceMetrics.points.get(i);
            if (onlyGoodValues && point.color != R.color.heat_yellow && point.color != R.color.heat_orange)
                continue;

            Point2 location = point.getOrigin();
            float stroke = this.thickStroke;
            if (traceMetrics.validFlag){
                paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
            } else if (point.colorOverride != null){
                stroke *= 3;
                paint.setColor(getResources().getColor(point.colorOverride));
            } else if (MultipleTargetController.enabled) {
                paint.setColor(getResources().getColor(point.defaultColor));
            } else {
                paint.setColor(getResources().getColor(point.color));
            }

            canvas.drawCircle(location.x, location.y, stroke, paint);
        }

    }

    /**
     * Marks the trace's selected point; valid marks a related or active trace, and false marks the
     * current trace. Nothing is drawn when there is no selected point.
     */
    private void drawMarker(Canvas canvas, TraceMetrics traceMetrics, boolean valid){
        TracePoint selectedPoint = traceMetrics.findSelectedPoint();
        if (selectedPoint == null)
            return;

        Point2 transformPoint = this.currentTrace.toScreenPoint(selectedPoint);

        // Before playback, and always for the current trace, a 10 dp red-X bitmap is centred on
        // the point: faint (alpha 100) for others, opaque with a heading glyph for the current
        // trace.
        if (!this.hasPlaybackStarted() || !valid){
            float markerSize = Utilities.dpToPx(10);
            RectF pointRect = new RectF(transformPoint.x - markerSize / 2, transformPoint.y - markerSize / 2, transformPoint.x + markerSize / 2, transformPoint.y + markerSize / 2);
            paint.setAlpha(valid ? 100 : 255);
            canvas.drawBitmap(redXBitmap, null, pointRect, paint);
            if (!valid){
                this.drawHeading(canvas, transformPoint);
            }
        }

        // Number badges appear only before playback and only for other traces, never on the
        // current trace's own sequence.
        if (this.hasPlaybackStarted() || !valid || traceMetrics.trace.sequence == this.currentTrace.trace.sequence)
            return;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisGray));
        // Badge background is about 20% opaque.
        paint.setAlpha(51);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(transformPoint.x, transformPoint.y, Utilities.dpToPx(12), paint);

        paint.setAlpha(255);
        // The label is the default index unless that is -1, in which case the sequence is used.
        int index = traceMetrics.trace.defaultIndex != -1 ? traceMetrics.trace.defaultIndex : traceMetrics.trace.sequence;
        String indexString = index != -1 ? String.valueOf(index) : String.valueOf(traceMetrics.trace.sequence);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Utilities.dpToPx(12));
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size, alignment and typeface stay set on the shared paint after this call.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));

        paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
        paint.setAlpha(191);
        // The text is drawn 2 dp below the point to centre it visually inside the badge.
        canvas.drawText(indexString, transformPoint.x, transformPoint.y + Utilities.dpToPx(2), paint);
    }

    /**
     * Does nothing while running; the first tick follows updateIntervalMs later, and the
     * no-argument Handler binds to the calling thread's Looper.
     */
    public void startPlayback(){
        if (this.running)
            return;

        this.reachedEnd = false;
        this.running = true;
        // resetTransform is skipped while a refresh is pending; onTick performs it then.
        this.resetTransform();
        if (this.handler == null)
            this.handler = new Handler();
        scheduleTick();
    }

    /**
     * Stops any playback before swapping traces, so stale ticks cannot run against the new trace.
     */
    public void setTrace(TraceMetrics traceMetrics, MultipleTargetAggregate aggregate){
        this.resetTransform();

        if (this.running)
            this.stopPlayback();
        this.traceSet = aggregate;
        this.currentTrace = traceMetrics;
        // A null trace still goes through onTick, which only invalidates so the view clears.
        if (traceMetrics == null){
            this.onTick();
            return;
        }

        this.relatedTraces = traceSet.selectTargets(traceMetrics.trace.sequence, traceMetrics.trace.defaultIndex);
        activeTraces.clear();


        TargetCluster newTraceGroup = traceSet.findClusterOf(traceMetrics);
        this.nextTraceGroup = newTraceGroup;
        if (this.nextTraceGroup != null){
            for (Object nextTrace: this.nextTraceGroup.targets)
                activeTraces.add(nextTrace);
        } else {
            activeTraces.add(traceMetrics);
        }

        TargetCluster previousTraceGroup = traceSet.findPreviousCluster(traceMetrics);
        this.previousTraceGroup = previousTraceGroup;
        // Drops the previous cluster when it nearly overlaps the current one, i.e. last points
        // closer than zoom.
        if (nextTraceGroup != null && previousTraceGroup != null){
            Float distance = Utilities.pointDistance(nextTraceGroup.lastPoint, previousTraceGroup.lastPoint);
            if (distance < MultipleTargetController.zoom)
                this.previousTraceGroup = null;
        }

        // Without a selected point the previous selectionBox is left unchanged.
        if (traceMetrics.selectedPoint != null){
            this.selectionBox.reset();
            this.selectionBox.includeX(traceMetrics.selectedPoint.x + MultipleTargetController.zoom);
            this.selectionBox.includeX(traceMetrics.selectedPoint.x - MultipleTargetController.zoom);
            this.selectionBox.includeY(traceMetrics.selectedPoint.y + MultipleTargetController.zoom);
            this.selectionBox.includeY(traceMetrics.selectedPoint.y - MultipleTargetController.zoom);
        }

        this.onTick();
    }

    public void stopPlayback(){
        if (!this.running)
            return;

        this.autoScroll = false;
        this.running = false;
        this.playbackPosition = null;
        this.pointBox.reset();
        if (this.handler != null)
            this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    @Override
    public void onTick() {
        if (this.viewWidth == 0 && this.viewHeight == 0){
            invalidate();
            return;
        }

        if (this.currentTrace == null || this.currentTrace.bounds.isEmpty()){
            DebugLog.logInfo(this.tag, "scalePoints box is empty!");
            invalidate();
            return;
        }

        // Calls super directly because the override skips the reset while pendingRefresh is set;
        // the flag is then cleared and the view fades in over 750 ms.
        if (getController().pendingRefresh){
            super.resetTransform();
            getController().pendingRefresh = false;

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            alphaAnimation.setDuration(750);
            this.startAnimation(alphaAnimation);
        }

        // The screen origin is the view center shifted by the user's pan offset.
        float centerX = this.viewWidth / 2f + this.offsetX;
        float centerY = this.viewHeight / 2f + this.offsetY;

        int index = MultipleTargetController.getIndex();
        BoundingBox box;
        boolean liveMode = isLiveMode();
        // A fresh frame is built unless non-live playback already has a non-empty pointBox to
        // follow.
        if (this.pointBox.isEmpty() || !hasPlaybackStarted() || liveMode){
            box = new BoundingBox();

            for (Object traceObj: this.relatedTraces){
                TraceMetrics t = (TraceMetrics) traceObj;
                TracePoint p0 = t.selectedPoint;
                if (p0 == null)
                    continue;
                // Related selections add a small margin of 0.0625.
                box.expandBy(p0, .0625f);
            }

            // Live mode frames every target of every cluster with a zoom margin, plus the recent
            // playback points once playback has begun.
            if (liveMode){
                for (Object clusterObj : traceSet.getClusterTargets(currentTrace)){
                    for (Object traceObj : ((TargetCluster) clusterObj).targets){
                        box.expandBy(((TraceMetrics) traceObj).selectedPoint, MultipleTargetController.zoom);
                    }
                }

                if (!this.pointBox.isEmpty() && hasPlaybackStarted()){
                    box.merge(pointBox);
                }
            }

            // Fallback when nothing else gave bounds: the over-travel point in index-two mode and
            // the active targets' selections.
            if (box.isEmpty()){
                if (index == 2) {
                    Integer overTravelIndex = this.currentTrace.getOverTravelIndex();
                    if (overTravelIndex != null){
                        box.addPoint((TracePoint) currentTrace.points.get(overTravelIndex));
                    }
                }

                for (Object activeTrace : this.activeTraces) {
                    TraceMetrics t = (TraceMetrics) activeTrace;
                    box.expandBy(t.selectedPoint, .0625f);
                }
            }

            // add the current target box
            TracePoint currentTarget = this.currentTrace.selectedPoint;
            if (currentTarget != null) {
                box.expandBy(currentTarget, MultipleTargetController.zoom);

                // In live mode with a transition score, the trace's first point is kept in view as
                // well.
                if (liveMode){
                    if (this.currentTrace.getTransitionScore() != -1)
                        box.addPoint((TracePoint) this.currentTrace.points.get(0));
                }
            }

        } else {
            box = this.pointBox;
        }

        // One scale for all traces keeps them aligned on screen.
        this.baseScale = defaultScale(box);

        // scale points
        applyScale(this.currentTrace, box, centerX, centerY);
        for (Object trace: this.relatedTraces)
            applyScale((TraceMetrics) trace, box, centerX, centerY);
        TraceMetrics selectedTrace = this.traceSet.getSelectedTarget();
        if (selectedTrace != null)
            applyScale(selectedTrace, box, centerX, centerY);

        // A pending advance consumes its flag and starts auto-scroll playback, whose ticks will
        // invalidate; otherwise this redraws now.
        if (getController().pendingAdvance){
            getController().pendingAdvance = false;
            this.autoScroll = true;
            this.startPlayback();
        } else {
            invalidate();
        }
    }

    @Override
    protected void invalidateContent() {
        this.stopPlayback();
        this.onTick();
    }

    /**
     * Falls back to the shared controller when no custom controller is requested or no comparison
     * is active; pendingRefresh and pendingAdvance are read from whichever is returned.
     */
    public MultipleTargetController getController(){
        if (useCustomController){
            MultipleTargetController compareController = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compareController != null)
                return compareController;
        }

        return MultipleTargetController.getInstance();
    }

    public TraceMetrics getTrace(){
        return this.currentTrace;
    }

    @Override
    public void resetTransform() {
        if (getController().pendingRefresh)
            return;
        super.resetTransform();
    }

    /**
     * Reposts itself each run; the loop ends when stopPlayback sets handler to null, because the
     * next call then returns.
     */
    public void scheduleTick(){
        if (this.handler == null)
            return;

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MultipleTargetTraceView.this.playbackPosition == null){
                    // The first tick starts at the clamped transition index, so with index 37 the
                    // head goes to 45, then 53, and so on.
                    MultipleTargetTraceView.this.playbackPosition = currentTrace.getClampedTransitionIndex();
                }

                MultipleTargetTraceView.this.playbackPosition += playbackStep;

                if (MultipleTargetTraceView.this.running) {
                    onTick();
                    // Playback stops once the head reaches or passes the number of points.
                    if (MultipleTargetTraceView.this.isPlaybackFinished())
                        MultipleTargetTraceView.this.stopPlayback();
                }

                scheduleTick();
            }
        }, this.updateIntervalMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.viewHeight == 0 && this.viewWidth == 0){
            DebugLog.logInfo(this.tag, "Not sized to draw yet...");
            return;
        }

        // hasDrawn records that at least one sized frame has been drawn.
        this.hasDrawn = true;

        if (this.currentTrace == null || this.currentTrace.bounds.isEmpty()){
            DebugLog.logInfo(this.tag, "DRAW AN EMPTY TRACE");
            return;
        }

        paint.setStyle(Paint.Style.STROKE);

        // The trace's colored paths are drawn only before playback; during playback only the
        // window of dots shows.
        if (!this.hasPlaybackStarted()){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utilities.dpToPx(1.5f));

            for (Object coloredPathObj : this.currentTrace.paths){
                ColoredPath coloredPath = (ColoredPath) coloredPathObj;
                paint.setColor(getResources().getColor(coloredPath.color));
                Path path = coloredPath.getPath();
                canvas.drawPath(path, paint);
            }
        }

        ArrayList<TargetCluster> traceGroups = this.traceSet.getClusterTargets(this.currentTrace);
        boolean liveMode = this.isLiveMode();

        for (int i = 0; i < traceGroups.size(); i++){
            TargetCluster traceGroup = traceGroups.get(i);

            // Live mode draws every cluster cursor and highlights the one holding the current
            // trace; otherwise only that cluster and its immediate neighbours in list order are
            // drawn.
            if (liveMode){
                boolean highlight = traceGroup.hasTarget(this.currentTrace);
                drawGroup(canvas, traceGroup, highlight);
            } else {
                if (traceGroup.hasTarget(this.currentTrace)){
                    int previous = i - 1;
                    if (previous >= 0)
                        drawGroup(canvas, traceGroups.get(previous), false);

                    drawGroup(canvas, traceGroup, true);

                    int next = i + 1;
                    if (next < traceGroups.size())
                        drawGroup(canvas, traceGroups.get(next), false);
                }
            }
        }

        if (!this.hidePoints){
            // pointBox is emptied here and refilled by drawSegment, so the next onTick frames what
            // this frame drew.
            this.pointBox.reset();

            if (this.hasPlaybackStarted()){
                for (Object trace: this.relatedTraces){
                    TraceMetrics t = (TraceMetrics) trace;
                    // validFlag true paints related traces gray; the current trace is drawn last
                    // with its own colors so it stays on top.
                    t.validFlag = true;
                    this.drawScaledTrace(canvas, t);
                }
                this.currentTrace.validFlag = false;
                this.drawScaledTrace(canvas, this.currentTrace);
            } else {

                for (Object trace: this.relatedTraces){
                    TraceMetrics t = (TraceMetrics) trace;
                    t.validFlag = true;
                    this.drawTrace(canvas, t);
                }

                this.currentTrace.validFlag = false;
                this.drawTrace(canvas, this.currentTrace);
            }

        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.thinStroke);
        this.drawDashedPath(canvas);

        // With at most one related trace the active cluster's targets get markers; otherwise the
        // related traces do.
        if (this.relatedTraces.size() <= 1) {
            for (Object trace: this.activeTraces)
                this.drawMarker(canvas, (TraceMetrics) trace, true);
        } else {
            for (Object trace: this.relatedTraces)
                this.drawMarker(canvas, (TraceMetrics) trace, true);
        }

        // The current trace's opaque marker and heading are drawn last, above everything else.
        this.drawMarker(canvas, this.currentTrace, false);
    }

    /**
     * False before playback starts; true once the head reaches or passes the last index.
     */
    public boolean isPlaybackFinished(){
        return this.playbackPosition != null && this.playbackPosition >= this.currentTrace.points.size();
    }

    /**
     * Null counts as 0, so a head still at 0 also counts as not started.
     */
    public boolean hasPlaybackStarted(){
        return (this.playbackPosition != null ? this.playbackPosition : 0) > 0;
    }

    /**
     * Live mode follows the controller's index-one state.
     */
    public boolean isLiveMode(){
        return MultipleTargetController.isIndexOne();
    }
}
