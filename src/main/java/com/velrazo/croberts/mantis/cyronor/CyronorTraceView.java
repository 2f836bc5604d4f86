/*
 * Draws cyronor traces on an animated board. The selected trace is drawn in its own path colors
 * and the aggregate's other traces in gray, with highlight, grid, cell dots and a target marker.
 * onTick lays out every trace in the aggregate around one shared center and scale and has each
 * rebuild its paths, then onDraw paints them. Before playback starts, every trace is shown in full
 * and the frame fits the aggregate's bounds. Once started, only the selected trace is drawn up to
 * the current tick, and the frame follows the tracked box that drawCellRange grows while drawing
 * cells.
 */
package com.velrazo.croberts.mantis.cyronor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import ui.board.AnimatedBoardView;
import app.shotgun2.BoundingBox;
import app.scoring.BaseTrace;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TraceBase;
import app.scoring.TracePoint;
import app.cyronor.CyronorAggregate;
import app.cyronor.CyronorTrace;
import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * Draws cyronor traces.
 */
public class CyronorTraceView extends AnimatedBoardView {
    private final boolean isLocked = false;
    private String tag = "CyronorTraceView";
    public CyronorTrace trace;
    public CyronorAggregate traceSet;

    public CyronorTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        traceSet = new CyronorAggregate();
    }

    /**
     * Before playback this returns the aggregate's own list. Once started it is a new list holding
     * just the selected trace, or an empty list when none is set.
     */
    private ArrayList<CyronorTrace> getTraces() {
        if (hasStarted()) {
            if (trace != null) {
                ArrayList<CyronorTrace> segs = new ArrayList<>();
                segs.add(trace);
                return segs;
            } else {
                return new ArrayList<>();
            }
        } else {
            return traceSet.traces;
        }
    }

    @Override
    public void stop() {
        // A second stop is a no-op. Otherwise pending callbacks are removed and the handler
        // reference is cleared, so no queued tick runs after stopping.
        if (!running) {
            return;
        }
        running = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    protected void invalidateContent() {
        onTick();
    }

    @Override
    public void onTick() {
        // Until the view is sized, or while no non-empty trace is set, layout is skipped but a
        // redraw is still requested; onDraw returns early in the same cases.
        if (viewWidth == 0 && viewHeight == 0) {
            invalidate();
            return;
        }
        if (trace == null || trace.bounds.isEmpty()) {
            DebugLog.logInfo(tag, "scalePoints box is empty!");
            invalidate();
            return;
        }
        BoundingBox box = tracked;
        // The tracked box frames the view only during playback, and only once it holds something;
        // otherwise the whole aggregate's bounds are used.
        if (tracked.isEmpty() || !hasStarted()) {
            box = traceSet.bounds;
        }
        float offsetX = viewWidth / 2.0f + this.offsetX;
        float offsetY = viewHeight / 2.0f + this.offsetY;
        baseScale = defaultScale(box);

        if (!box.isEmpty()) {
            for (CyronorTrace seg : (ArrayList<CyronorTrace>) traceSet.traces) {
                // once started, only the ticks so far are drawn; otherwise all points are drawn
                int targetCount = seg.points.size();
                int count = seg.points.size();
                if (hasStarted()) {
                    targetCount = maxTicks;
                    count = ticks;
                }

                // All segments share one center (half of the box's sums) and one origin at the
                // view center plus the pan offset, so the traces overlay each other.
                seg.centerX = box.getSumX() / 2.0f;
                seg.centerY = box.getSumY() / 2.0f;
                seg.originX = offsetX;
                seg.originY = offsetY;
                seg.scaleX = baseScale; // allow uniform scaling
                seg.scaleY = baseScale;
                seg.useFallbackColor = useAltColors;

                seg.buildPaths(targetCount, count);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((viewHeight == 0 && viewWidth == 0)) {
            DebugLog.logInfo(tag, "Not sized to draw yet...");
            return;
        }
        hasDrawn = true;
        if (trace == null || trace.bounds.isEmpty()) {
            DebugLog.logInfo(tag, "DRAW AN EMPTY TRACE");
            return;
        }
        // The highlight is anchored at the last point and the grid at createPoint's origin; each
        // is skipped when its point is null.
        Point2 ptAddress = trace.getLastPoint();
        if (ptAddress != null) {
            drawHighlight(canvas, ptAddress.getOrigin());
        }

        ptAddress = trace.createPoint();
        if (ptAddress != null) {
            drawGrid(canvas, ptAddress.getOrigin());
        }
        ArrayList<CyronorTrace> traces = getTraces();
        paint.setStyle(Paint.Style.STROKE);
        float width = 1.5f;
        paint.setStrokeWidth(Utilities.dpToPx(width));
        // The selected trace is matched with equals and skipped here. It is painted afterwards in
        // its paths' own colors, so it sits on top of the gray ones.
        for (TraceBase trc : traces) {
            if (trace.equals(trc)) {
                continue;
            }
            for (ColoredPath ft : (ArrayList<ColoredPath>) trc.paths) {
                paint.setColor(getResources().getColor(R.color.cellGray));
                canvas.drawPath(ft.getPath(), paint);
            }
        }

        for (ColoredPath ft : (ArrayList<ColoredPath>) trace.paths) {
            paint.setColor(getResources().getColor(ft.color));
            canvas.drawPath(ft.getPath(), paint);
        }

        // While scrolling, the tracked box is neither reset nor regrown, so it keeps its last
        // extent.
        if (!isScrolling) {
            tracked.reset();
            if (hasStarted()) {
                for (BaseTrace seg : traces) {
                    if (trace.equals(seg)) {
                        continue;
                    }
                    // Other segments are marked dirty and the selected one clean, so drawCellRange
                    // grows the tracked box only from the selected trace.
                    seg.isDirty = true;
                    drawCells(canvas, seg);
                }
                trace.isDirty = false;
                drawCells(canvas, trace);
            } else {
                trace.isDirty = false;
                drawAllDots(canvas, trace);

                // Before playback, the angle indicator uses the last point's start and end markers
                // and is drawn only when both hold a value.
                ArrayList<TracePoint> traceList = trace.points;
                TracePoint tpoint = traceList.get(traceList.size() - 1);
                Float endAngle = tpoint.endMarker.value;
                Float startAngle = tpoint.startMarker.value;
                if (endAngle != null && startAngle != null) {
                    drawAngleIndicator(canvas, tpoint.getOrigin(), endAngle, startAngle, tpoint.color);
                }
            }
        }
        ptAddress = trace.getLastPoint();
        if (ptAddress != null) {
            drawTarget(canvas, trace, ptAddress.getOrigin(),
                    trace.selectedShot.sequence);
        }
    }

    @Override
    protected void drawCellRange(Canvas canvas, BaseTrace seg, int s, int e) {
        // After the base draws the cell range, a clean segment's last point is added to the
        // tracked box, widened by CyronorController.strokeWidth; onTick uses that box to frame
        // playback.
        super.drawCellRange(canvas, seg, s, e);
        if (!seg.isDirty) {
            TracePoint pt = seg.getLastPoint();
            if (pt != null) {
                tracked.expandBy(pt, CyronorController.strokeWidth);
            }
        }
    }

    public void setTrace(CyronorTrace trace) {
        // The trace is laid out at once; onTick also requests the redraw.
        this.trace = trace;
        onTick();
    }

    @Override
    public boolean isPlaybackFinished() {
        // With no tick count yet playback counts as finished, so a start begins at 0; otherwise it
        // is finished once the tick count reaches the longest segment's length.
        if (ticks == null) {
            return true;
        }
        // Only the segments from getTraces count, so during playback just the selected trace's
        // length decides.
        ArrayList<CyronorTrace> traces = getTraces();
        for (BaseTrace seg : traces) {
            if (ticks < seg.points.size()) {
                return false;
            }
        }
        return true;
    }
}
