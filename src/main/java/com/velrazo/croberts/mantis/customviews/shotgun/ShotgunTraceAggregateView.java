/*
 * Shows several shotgun traces together, with the trace holding the controller's current motion
 * drawn prominently. onTick sizes everything from the aggregate bounds. It then gives each
 * non-empty trace a center and the shared scale, rebuilds its paths and merges its bounds into the
 * combined box. onDraw shifts the canvas by that combined box, draws the other traces greyed, then
 * draws the active trace's paths, dots and markers. With no traces only rings around the view
 * center appear. onCleared swaps in a fresh aggregate, and both invalidateContent and setSelected
 * re-run onTick.
 */
package com.velrazo.croberts.mantis.customviews.shotgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunMotion;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunTrace;
import app.shotgun2.ShotgunTraceAggregate;
import shotgun.BaseShotgunTraceView;

import java.util.ArrayList;

public class ShotgunTraceAggregateView extends BaseShotgunTraceView {
    private String tag = "ShotgunTraceAggregateView";
    /**
     * Set through setSelected; here only its set index is read, into shotIndex.
     */
    public ShotgunShot selected = null;

    public ShotgunTraceAggregate aggregate = new ShotgunTraceAggregate();

    public ShotgunTraceAggregateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Recomputes the scale and trace layout, then redraws. **/
    @Override public void onTick() {
        // check that stuff is actually in it
        if (this.aggregate.bounds.isEmpty()) {
            // A box grown by 20 around the origin gives a default scale, so the rings have a size
            // before any data exists.
            BoundingBox bbox = new BoundingBox();
            bbox.expandBy(new Point2(0f,0f), 20f);

            this.baseScale = this.defaultScale(bbox);
            invalidate();
            return;
        }
        this.baseScale = this.defaultScale(aggregate.bounds);

        // tick all traces
        for (ShotgunTrace trace : aggregate.traces) {

            if (trace.bounds.isEmpty()) {
                continue;
            }

            // set 'autocentered' origin
            float adjustedX = trace.bounds.getSumX()/2f;
            float adjustedY = trace.bounds.getSumY()/2f;
            Point2 origin = trace.getCenter();
            // A trace's hold point (its center) takes precedence over the center of its bounds.
            if (origin != null) {
                adjustedX = origin.x;
                adjustedY = origin.y;
            }

            trace.centerX = adjustedX;
            trace.centerY = adjustedY;
            // Every trace gets the same scale on both axes, so all traces line up on one grid.
            trace.scaleX = baseScale;
            trace.scaleY = baseScale;

            // Runs after this tick's center and scale are assigned to the trace.
            trace.rebuildPaths();

            // Collects the bounds of each non-empty trace; onDraw centers the composite on this
            // box.
            aggregate.combined.merge(trace.bounds);
        }

        invalidate();
    }

    /** Clear method to stop this view from showing anything. **/
    @Override public void onCleared() {
        this.aggregate = new ShotgunTraceAggregate();
        invalidate();
    }

    /** Action that causes the view to redraw completely. **/
    @Override protected void invalidateContent() {
        onTick();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // visualize combined
        float centerX = viewWidth / 2 + this.offsetX;
        float centerY = viewHeight / 2 + this.offsetY;

        if (this.aggregate.traces.size() == 0) {
            this.drawRings(canvas, new Point2(centerX, centerY), this.baseScale);
            return;
        }

        paint.setStrokeWidth(thinStroke);

        // For example, combined minX -4 and width 10 give an offset of 1, so the canvas shifts to
        // centerX-1.
        float compositeOffsetX = -1f*Math.abs(aggregate.combined.minX) + aggregate.combined.getWidth()/2f;
        float compositeOffsetY = -1f*Math.abs(aggregate.combined.minY) + aggregate.combined.getHeight()/2f;

        canvas.save();
        canvas.translate(centerX-compositeOffsetX, centerY-compositeOffsetY);

        ArrayList<ShotgunTrace> otherTraces = new ArrayList<>();
        ShotgunTrace activeTrace = null;
        ShotgunTrace lastTrace = null;
        // If several traces contain the current motion, the last one in list order becomes active.
        for (ShotgunTrace trace : aggregate.traces) {
            if (trace.currentSet.containsShot(ShotgunController.getInstance().currentMotion)) {
                activeTrace = trace;
            }
            else {
                otherTraces.add(trace);
            }
            if (lastTrace == null) {
                lastTrace = trace;
            }
        }

        // Without an active trace, nothing beyond the base drawing is shown.
        if (activeTrace == null) {
            canvas.restore();
            return;
        }

        // check again, just in case!
        if (activeTrace.bounds.isEmpty()) {
            return;
        }

        // The first hold point's screen origin becomes the ring center; if there is none,
        // hoverPoint keeps whatever value it already held.
        for (ShotgunMotion sample : activeTrace.motions) {
            if (sample.holdPoint) {
                hoverPoint = sample.getOrigin();
                break;
            }
        }

        // rings
        if (hoverPoint != null) {
            this.drawRings(canvas, hoverPoint, this.baseScale);
        }

        paint.setStyle(Paint.Style.STROKE);

        // -- inactive traces --
        // draw ghosted versions of other traces
        for (ShotgunTrace trace : otherTraces) {
            for (ColoredPath path : trace.paths) {
                // The flag stays set on the path object, which the active-trace loop below reads
                // when choosing cellGray.
                path.greyed = true;

                // Paths with zero lineWidth are drawn red, all others gray.
                if (path.lineWidth == 0) {
                    paint.setColor(getResources().getColor(R.color.mantisRed));
                }
                else {
                    paint.setColor(getResources().getColor(R.color.gray));
                }

                canvas.drawPath(path.getPath(), paint);
            }
        }

        // -- active trace --
        // draw the relevant trace more prominently
        for (ColoredPath path : activeTrace.paths) {
            if (path.greyed) {
                paint.setColor(getResources().getColor(R.color.cellGray));
            }
            else {
                paint.setColor(getResources().getColor(path.color));
            }

            canvas.drawPath(path.getPath(), paint);
        }
        // draw dots
        paint.setStyle(Paint.Style.FILL);

        // only when no movement is in progress
        if (!isScrolling) {
            for (ShotgunMotion shot : activeTrace.motions) {
                float adjustedStroke = thickStroke;
                Point2 pt = shot.getOrigin();
                if (shot.isVisible) {
                    paint.setColor(getResources().getColor(R.color.cellGray));
                }
                else {
                    if (shot.isLocked) {
                        paint.setColor(getResources().getColor(R.color.shotgunrecoil));
                    }
                    else {
                        paint.setColor(getResources().getColor(shot.getIntValue()));
                    }
                }
                canvas.drawCircle(pt.x, pt.y, adjustedStroke, paint);
            }
        }

        // -- markers --
        this.drawMarkers(canvas, activeTrace.motions, false);

        canvas.restore();
    }

    /**
     * A null shot leaves shotIndex unchanged but still recomputes the layout.
     */
    public void setSelected(ShotgunShot ss) {
        this.selected = ss;
        if (ss != null) {
            this.shotIndex = ss.getSetIndex();
        }
        this.onTick();
    }
}
