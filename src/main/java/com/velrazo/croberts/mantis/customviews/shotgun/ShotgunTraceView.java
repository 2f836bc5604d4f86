/*
 * Draws one shotgun trace with hairlines and rings around its hold point, and its trace line.
 * Normally it also draws the trace's coloured paths and dots. While the controller reports a
 * positive score, it instead draws a tail of recent points up to the score index and zooms onto
 * them. onTick scales from the trace bounds, or from the focusBox gathered by the previous draw
 * once a score exists, and centers the trace in the view before rebuilding its paths. onDraw
 * resets and refills focusBox, so the zoom follows what was drawn one frame earlier. startPolling
 * sets the controller score to the trace start, then keeps handing the trace to the controller on
 * a Handler until stopPolling clears the score and pending callbacks.
 */
package com.velrazo.croberts.mantis.customviews.shotgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.util.ResourceUtils;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunMotion;
import app.shotgun2.ShotgunShotPair;
import app.shotgun2.ShotgunTrace;
import shotgun.BaseShotgunTraceView;
import app.util.Utilities;

import java.util.ArrayList;

public class ShotgunTraceView extends BaseShotgunTraceView {
    private String tag = "ShotgunTraceView";

    // core data
    public ShotgunTrace currentPair = new ShotgunTrace();

    // point holding
    public BoundingBox focusBox = new BoundingBox();
    /**
     * Index of the trace's hold point. It is found once by onTick when zooming starts and cleared
     * by setShotgunPair so a new trace finds its own.
     */
    private Integer anchorIndex = null;

    // polling
    private long refreshDelayMs = 65L;
    public Handler refreshHandler = null;
    public boolean polling = false;

    public ShotgunTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Splits the drawn points, from scroll through score, into paths whenever the colour changes.
     * scroll may be negative, and those indexes are skipped. The point where the colour changes
     * ends the old path and starts the new one, so the segments join. For example, colours A, A, B
     * give path A with p0, p1, p2 and path B starting at p2.
     */
    private void drawTail(Canvas canvas, ShotgunTrace trace, int scroll, int score) {
        // hone in on start of hold
        if (anchorIndex != null) {
            // From the hold point onward, focusBox covers a threshold-sized area around it plus
            // every point up to just before the score.
            focusBox.expandBy(trace.motions.get(anchorIndex), ShotgunController.threshold);

            if (score > anchorIndex) {
                for (int i=anchorIndex;i<score;i++) {
                    focusBox.addPoint(trace.motions.get(i));
                }
            }
        }

        ArrayList<ColoredPath> extraPaths = new ArrayList<>();
        paint.setStyle(Paint.Style.FILL);
        ColoredPath workingPath = null;
        ShotgunMotion lastPoint = null;
        for (int x = scroll; x < trace.motions.size();x++) {
            if (x >= 0 && x < trace.motions.size()) {
                ShotgunMotion shot = trace.motions.get(x);

                // The 31 points from score-30 through score also feed focusBox, so the zoom tracks
                // the latest movement.
                if (x >= score - 30 && x <= score) {
                    focusBox.addPoint(shot);
                }
                // tag last tick
                if (x == score) {
                    lastPoint = shot;
                }
                // only draw that which we score
                if (x > score) {
                    // Points past the score are not drawn and do not join any path.
                    continue;
                }

                // project out a second trace that highlights the last N points,
                // for drawing later
                int currentColor = shot.getIntValue();
                if (workingPath == null) {
                    workingPath = new ColoredPath(currentColor);
                }
                else if (workingPath.color != currentColor) {
                    workingPath.addPoint(shot.getOrigin());
                    extraPaths.add(workingPath);
                    workingPath = new ColoredPath(currentColor);
                }
                workingPath.addPoint(shot.getOrigin());

                // -- dots --
                float modifierStroke = thickStroke;
                // An override colour also triples the dot radius.
                if (shot.colorOverride != null) {
                    modifierStroke *= 3f;
                    paint.setColor(getResources().getColor(shot.colorOverride));
                }
                else {
                    if (shot.isLocked) {
                        paint.setColor(getResources().getColor(R.color.shotgunrecoil));
                    }
                    else {
                        paint.setColor(getResources().getColor(shot.getIntValue()));
                    }
                }

                // draw dot
                canvas.drawCircle(shot.getOrigin().x, shot.getOrigin().y, modifierStroke, paint);
            }
        }
        if (workingPath != null) {
            extraPaths.add(workingPath);
        }

        /** actual traces **/
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);
        for (ColoredPath path : extraPaths) {
            paint.setColor(getResources().getColor(path.color));
            canvas.drawPath(path.getPath(), paint);
        }

        // callout on end
        if (lastPoint != null) {
            // Grows focusBox by 3 around the last scored point so the zoom leaves room for it.
            focusBox.expandBy(lastPoint, 3f);

            // draw reference box
            BoundingBox referenceBox = new BoundingBox();
            // The reference box is grown around the last point's screen position by one baseScale,
            // so its size follows the current zoom.
            referenceBox.expandBy(lastPoint.getOrigin(), 1f*this.baseScale);
            RectF referenceRectangle = referenceBox.toRectF();
            if (referenceRectangle != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(ResourceUtils.getColor(this.getContext(), R.color.whiteSlight));
                canvas.drawRect(referenceRectangle, paint);
            }
            // The recoil dial appears only for an unlocked last point that carries an end-marker
            // value.
            if (!lastPoint.isLocked) {
                if (lastPoint.endMarker.value != null) {
                    this.drawRecoilMarker(canvas, lastPoint.getOrigin(), lastPoint.endMarker.value);
                }
            }
        }
    }

    /**
     * Dial length is half the distance to the nearer side edge. For example, origin.x 200 in a
     * 1000px view gives length 100 and handles from 100 to 120 on each side, turned by the negated
     * angle.
     */
    private void drawRecoilMarker(Canvas canvas, Point2 origin, float angle) {
        // recoil dial
        float length = Math.min(origin.x, viewWidth - origin.x) / 2f;
        float handleLength = 0.20f*length;

        canvas.save();
        canvas.translate(origin.x, origin.y);
        canvas.rotate(-1f*angle);

        paint.setStyle(Paint.Style.STROKE);
        ColoredPath leftDial = new ColoredPath(R.color.whiteGray);
        leftDial.addPoint(new Point2(length, 0));
        leftDial.addPoint(new Point2(length+handleLength, 0));
        ColoredPath rightDial = new ColoredPath(R.color.whiteGray);
        rightDial.addPoint(new Point2(-length, 0));
        rightDial.addPoint(new Point2(-length - handleLength, 0));

        canvas.drawPath(leftDial.getPath(), paint);
        canvas.drawPath(rightDial.getPath(), paint);

        canvas.restore();
    }

    /** Recomputes the scale and trace layout, then redraws. **/
    @Override public void onTick() {
        // check that stuff is actually in it
        if (viewWidth == 0 && viewHeight == 0) {
            invalidate();
            return;
        }

        if (this.currentPair == null || this.currentPair.bounds.isEmpty()) {
            BoundingBox bbox = new BoundingBox();
            bbox.expandBy(new Point2(0f,0f), 20f);

            this.baseScale = this.defaultScale(bbox);
            invalidate();
            return;
        }

        // set 'autocentered' origin
        float adjustedX = viewWidth / 2f + this.offsetX;
        float adjustedY = viewHeight / 2f + this.offsetY;


        BoundingBox box = this.currentPair.bounds;
        // focusBox holds points only after a tail draw in an earlier frame; the hold point is
        // looked up once per loaded trace.
        if (!focusBox.isEmpty()) {
            if (ShotgunController.getInstance().hasPositiveScore()) {
                if (this.anchorIndex == null) {
                    anchorIndex = currentPair.findHoldPoint();
                }
                box = focusBox;
            }
        }
        this.baseScale = this.defaultScale(box);
        // The chosen box's center is mapped to the view middle plus pan offsets, set as the trace
        // origin below.
        this.currentPair.centerX = box.getSumX()/2f;
        this.currentPair.centerY = box.getSumY()/2f;


        // set vars
        this.currentPair.originX = adjustedX;
        this.currentPair.originY = adjustedY;
        this.currentPair.scaleX = baseScale;
        this.currentPair.scaleY = baseScale;

        // Runs after center, origin and scale are set, so the paths use this tick's values.
        this.currentPair.rebuildPaths();

        // draw
        invalidate();
    }

    /** Clear method to stop this view from showing anything. **/
    @Override public void onCleared() {
        this.currentPair = new ShotgunTrace();
        this.onTick();
    }

    /** Action that causes the view to redraw completely. **/
    @Override protected void invalidateContent() {
        // A full redraw also ends polling, which clears the controller score and focusBox.
        this.stopPolling();
        this.onTick();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // set hover
        if (this.currentPair.bounds.isEmpty() == false) {
            for (ShotgunMotion sample: this.currentPair.motions) {
                if (sample.holdPoint) {
                    hoverPoint = sample.getOrigin();
                    break;
                }
            }
        }
        else {
            float adjustedX = viewWidth / 2f + this.offsetX;
            float adjustedY = viewHeight / 2f + this.offsetY;
            hoverPoint = new Point2(adjustedX, adjustedY);
        }

        // rings
        if (hoverPoint != null) {
            this.drawCrosshair(canvas, hoverPoint);
            this.drawRings(canvas, hoverPoint, this.baseScale);
        }

        if (this.currentPair.motions.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(thinStroke);

        // -- trace line --
        this.drawTraceLine(canvas, this.currentPair.motions, this.baseScale);

        // if it's the overall trace, just display that - don't break it up into paths
        boolean overallTrace = ShotgunController.getInstance().hasPositiveScore();
        // With a positive score only markers are drawn here, and the per-path colouring below is
        // skipped.
        if (overallTrace) {
            this.drawMarkers(canvas, this.currentPair.motions, overallTrace);
        }
        else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utilities.dpToPx(1.5f));
            for (ColoredPath path : this.currentPair.paths) {
                if (path.greyed) {
                    paint.setColor(getResources().getColor(R.color.gray));
                }
                else if (path.closed) {
                    paint.setColor(getResources().getColor(R.color.shotgunrecoil));
                }
                else {
                    paint.setColor(getResources().getColor(path.color));
                }
                canvas.drawPath(path.getPath(), paint);
            }
        }

        // -- dots / markers --
        paint.setStyle(Paint.Style.FILL);

        // only when no movement is in progress
        if (!isScrolling) {
            // focusBox is rebuilt only on frames without scrolling, so the zoom target holds still
            // while the user pans.
            this.focusBox.reset();
            if (overallTrace) {
                // ONLY add points in range to focus mapping
                int range = ShotgunController.maxPoints;
                int score = ShotgunController.getInstance().getScore();

                // A score beyond the last motion is clamped to the last index. For example, 100
                // motions, score 120 and maxPoints 40 give a score of 99 and a start of 59.
                int start = score - range;
                if (score < this.currentPair.motions.size()) {
                    this.drawTail(canvas, this.currentPair, start, score);
                }
                else {
                    score = this.currentPair.motions.size() - 1;
                    start = score - range;
                    this.drawTail(canvas, this.currentPair, start, score);
                }
            }
            // local (non-aggregate, traditional trace)
            else {

                for (ShotgunMotion shot : this.currentPair.motions) {
                    float adjustedStroke = thickStroke;
                    Point2 pt = shot.getOrigin();

                    // Visible shots get no dot in this local view.
                    if (shot.isVisible) {
                        continue;
                    }
                    else {
                        // modifications
                        if (shot.colorOverride != null) {
                            adjustedStroke *= 3f;
                            paint.setColor(getResources().getColor(shot.colorOverride));
                        }
                        else {
                            if (shot.isLocked) {
                                paint.setColor(getResources().getColor(R.color.shotgunrecoil));
                            } else {
                                paint.setColor(getResources().getColor(shot.getIntValue()));
                            }
                        }
                        canvas.drawCircle(pt.x, pt.y, adjustedStroke, paint);
                    }
                }
            }
        }

        // -- markers --
        if (!overallTrace) {
            this.drawMarkers(canvas, this.currentPair.motions, overallTrace);
        }
    }

    /**
     * Periodically hands the current trace to the controller while polling.
     */
    public void scheduleRefresh() {
        if (this.refreshHandler == null) {
            return;
        }
        // canceled
        if (!polling) {
            return;
        }
        // queue up next refresh
        this.refreshHandler.postDelayed(new Runnable(){
                public void run(){
                    // currentPair is read when the runnable runs, so a trace swapped in during
                    // polling is the one passed on.
                    ShotgunController.getInstance().setSession(currentPair);

                    scheduleRefresh();
                }
            }, refreshDelayMs);
    }

    /** The hairlines. **/
    public void drawCrosshair(Canvas canvas, Point2 center) {
        // draw hairlines as background
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.parseColor("#666666"));
        this.paint.setStrokeWidth(Utilities.dpToPx(1f));
        // The lines span the full view width and height through the center.
        canvas.drawLine(0f, center.y, viewWidth, center.y, this.paint);
        canvas.drawLine(center.x, 0f, center.x, viewHeight, this.paint);
    }

    /** Input wiring. **/
    public void setShotgunPair(ShotgunShotPair pair) {
        this.anchorIndex = null;
        this.currentPair = pair.createTrace();
        this.shotIndex = pair.focusIndex;
        onTick();
    }

    /** Polling control - start **/
    public void startPolling() {
        if (this.polling) {
            return;
        }

        this.polling = true;

        ShotgunController.getInstance().setScore(this.currentPair.getStartIndex());
        this.resetTransform();

        if (refreshHandler == null) {
            // The Handler is created on the calling thread, so refreshes run on that thread's
            // Looper.
            refreshHandler = new Handler();
        }

        this.scheduleRefresh();
    }

    public void stopPolling() {
        ShotgunController.getInstance().setScore(null);
        this.focusBox.reset();

        this.polling = false;
        // polling will attempt to reschedule once more, but handler gone
        if (refreshHandler != null) {
            // Passing null removes every pending runnable and message on this handler.
            refreshHandler.removeCallbacksAndMessages(null);
        }

        refreshHandler = null;
    }
}
