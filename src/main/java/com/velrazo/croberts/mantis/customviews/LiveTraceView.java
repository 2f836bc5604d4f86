/*
 * Plots a rolling window of motion samples as fading red dots, with ring overlays and optional
 * lean, vertical and arc readouts. addShot appends each sample to shots and liveTrace and caps the
 * window at the latest sample's sampleRate. onTick rebuilds viewTrace from liveTrace, widens it
 * around the newest sample, derives baseScale from it and requests a redraw. onDraw maps samples
 * to the screen using viewTrace and baseScale and stores each screen point on its sample; those
 * stored points then place the next frame's rings and arc.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.bluetooth.MotionSample;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import app.util.Utilities;
import app.util.ResourceUtils;
import ui.board.BaseScalableView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

/**
 * Shows a fading trail of recent motion samples over a scope overlay
 */
public class LiveTraceView extends BaseScalableView {

    private String logTag = "ArcheryLiveView";

    /**
     * Maximum points to show on screen
     */
    public int maxShots = 30;

    /**
     * Samples are kept oldest first; index 0 is dropped when the window overflows, and list
     * position sets each dot's fade.
     */
    private ArrayList shots = new ArrayList<>();

    /**
     * liveTrace adds and drops entries in step with shots; viewTrace is rebuilt from it on each
     * onTick and is what onDraw maps against.
     */
    private BoundingBox liveTrace = new BoundingBox();
    private BoundingBox viewTrace = new BoundingBox();

    /**
     * Fraction of baseScale used as the margin around the newest sample and as the upper limit on
     * arc length; doubled, it is the limit passed to liveTrace.exceeds when placing the rings.
     */
    private float maxRadiusFactor = 13.0f / 16.0f;

    /**
     * Most recent sample; the view bounds are expanded around it by maxRadiusFactor
     */
    private MotionSample lastShot = null;

    /**
     * Horizontal angle
     */
    public float horizontalAngle = 0.0f;
    public float verticalAngle = 0.0f;
    public float horizontalOffset = 0.0f;
    public float verticalOffset = 0.0f;

    public boolean showScope = true;
    public boolean showLeanIndicator = true;
    public boolean showVerticalReadout = false;
    public boolean showTrailArc = false;

    /**
     * Arc start,end taken from the sample 62 back and the second-to-last sample
     */
    public Point2 arcStart = null;
    /**
     * Both hold screen points written at the end of onDraw, so each frame's arc uses points mapped
     * in the frame before.
     */
    public Point2 arcEnd = null;

    private BoundingBox arcTrace = new BoundingBox();

    public LiveTraceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void invalidateContent() {
    }

    @Override
    public void initView() {
        super.initView();
        thickStroke = Utilities.dpToPx(2.5f);
        locked = true;
    }

    public void addShot(MotionSample newShot) {

        // The window length follows the latest sampleRate; only one sample is removed per call, so
        // if the rate falls the list shrinks by one per new sample.
        maxShots = newShot.sampleRate;

        lastShot = newShot;

        shots.add(newShot);

        liveTrace.includePoint(newShot,true);

        if(shots.size() > maxShots) {

            shots.remove(0);
            liveTrace.removeFirst();
        }
    }

    /**
     * Draws shot trail
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);

        if(viewTrace.isEmpty()) {
            return;
        }

        int numShots = shots.size();

        // The mapping centre is half of viewTrace's getSumX and getSumY; a sample at that centre
        // lands in the middle of the view.
        float midX = viewTrace.getSumX()/2.0f;
        float midY = viewTrace.getSumY()/2.0f;

        float traceScale = baseScale;

        float halfWidth = (float)viewWidth / 2.0f;
        float halfHeight = (float)viewHeight / 2.0f;

        /**
         * Draw red arc
         */
        if(showTrailArc && arcStart != null && arcEnd != null) {

            float arcDist = (float) Utilities.pointDistance(arcStart, arcEnd);

            // The wedge needs the ends more than baseScale/16 and less than
            // maxRadiusFactor*baseScale apart; with baseScale 160 that is between 10 and 130
            // pixels.
            if(arcDist < (maxRadiusFactor*baseScale) && arcDist > (baseScale/16.0f)) {

                float arcDeg = (float)Utilities.bearingDegrees(arcEnd, arcStart);
                float redDeg = 80.0f;

                paint.setColor(ResourceUtils.getColor(getContext(), R.color.mantisRed));
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(204);
                // Starting half the 80 degree sweep early centres the wedge on the bearing from
                // arcEnd to arcStart; a bearing of 90 draws from 50 to 130 degrees.
                arcDeg -= redDeg/2.0f;

                arcTrace.reset();
                arcTrace.addPoint(arcStart);
                arcTrace.addPoint(arcEnd);

                RectF arcRectF = arcTrace.toRectF();

                if(arcRectF != null) {
                    canvas.drawArc(arcRectF, arcDeg, redDeg, true, paint);
                }
            }

        }

        int idx = 0;

        // startMotion exists only once 62 samples are held, which needs a sampleRate of at least
        // 62.
        MotionSample lastMotion = (shots.size() < 2) ? null : (MotionSample) shots.get(shots.size() - 2);
        MotionSample startMotion = (shots.size() >= 62) ? (MotionSample) shots.get(shots.size()-62) : null;

        /**
         * Draw scope
         */
        if(selectedPoint != null) {

            // selectedPoint comes from the previous onDraw, so the first frame has no rings; they
            // follow that point only when liveTrace.exceeds returns true, and otherwise stay at
            // the view centre.
            if(liveTrace.exceeds(2*maxRadiusFactor)) {
                drawScopeOverlay(canvas, selectedPoint);
            } else {
                drawScopeOverlay(canvas, new Point2(viewWidth / 2.0, viewHeight / 2.0));
            }
        }

        paint.setStyle(Paint.Style.FILL);

        for(idx = 0; idx < numShots; idx++) {

            if(idx < 0 || idx >= shots.size()) {
                continue;
            }

            MotionSample m = (MotionSample)shots.get(idx);

            // Flips y so larger y draws higher: with midX 0, traceScale 100 and width 400, x = 1
            // lands at 300. The point is stored on the sample for the reads after the loop.
            m.setOrigin(((m.x-midX) * traceScale) + halfWidth, -((m.y-midY) * traceScale) + halfHeight);

            Point2 ptOrigin = m.getOrigin();

            paint.setColor(ResourceUtils.getColor(getContext(),R.color.whiteSlight));

            // The oldest sample (index 0) is fully transparent; with 30 samples the newest gets
            // alpha 246.
            paint.setAlpha((int)(255.0f*((float)idx/(float)shots.size())));

            canvas.drawCircle(ptOrigin.x, ptOrigin.y, thickStroke*1.25f, paint);

            paint.setColor(ResourceUtils.getColor(getContext(),R.color.mantisRed));

            paint.setAlpha((int)(255.0f*((float)idx/(float)shots.size())));

            canvas.drawCircle(ptOrigin.x, ptOrigin.y, thickStroke, paint);
        }

        // These reads follow the loop so they get origins mapped in this frame.
        if(lastMotion != null && startMotion != null) {
            arcStart = startMotion.getOrigin();
            arcEnd = lastMotion.getOrigin();
        }

        if(lastMotion != null) {
            selectedPoint = lastMotion.getOrigin();
        }

    }

    /**
     * Draws actual red/white scope
     */
    private void drawScopeOverlay(Canvas canvas, Point2 basePoint) {

        paint.setStrokeWidth(Utilities.dpToPx(1.0f));
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.mantisRed));
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(Utilities.dpToPx(2.0f / 3.0f));

        paint.setColor(ResourceUtils.getColor(getContext(), R.color.mantisRed));

        /**
         * Draw big ellipses
         */
        for(int idx = 1; idx <= 10; idx++) {
            // Rings shrink by 0.125*baseScale per step: idx 1 gives 1.0625*baseScale and idx 9
            // gives 0.0625*baseScale.
            float ellipseRadius = ((float)(10-idx-1)*0.125f + 0.125f/2.0f)*baseScale;

            // Inner rings are more opaque, 49 at idx 1 and 245 at idx 9; multiplying before the
            // integer divide keeps low indexes from rounding to zero.
            paint.setAlpha(245*(idx+1)/10);

            canvas.drawCircle(basePoint.x, basePoint.y,ellipseRadius,paint);
        }

        paint.setAlpha(255);

        if(showScope) {

            // The readouts anchor on the view centre plus offsetX and offsetY, not on basePoint,
            // so they don't move with the rings.
            Point2 scopePoint = new Point2((float)viewWidth/2.0f+offsetX, (float)viewHeight/2.0f + offsetY);

            if(showVerticalReadout) {

                float verticalActual = verticalAngle + verticalOffset;

                String verticalText = Utilities.oneDecimalFormat.format(verticalActual) + "°";

                paint.setColor(getResources().getColor(R.color.whiteSlight));
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(Utilities.dpToPxInt(16.0f));

                canvas.drawText(verticalText,Utilities.dpToPx(20.0f),scopePoint.y+Utilities.dpToPx(18.0f),paint);
            }

            if(showLeanIndicator) {
                drawLeanIndicator(canvas,scopePoint);
            }
        }
    }

    /**
     * Draws overlay to indicate assumed lean angle
     */
    private void drawLeanIndicator(Canvas canvas, Point2 scopePoint) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);

        float actualLean = horizontalAngle + horizontalOffset;

        float showRadius = Math.min(viewWidth,viewHeight) / 2.0f * 0.8f;

        String direction = (actualLean > 0) ? "L" : "R";

        float showAngle = -1.0f*actualLean;

        // The quarter-turn shift puts the dashes at the left and right of the circle at zero lean;
        // a lean of 10 moves them to about (-0.985, 0.174) and (0.985, -0.174) times showRadius,
        // tilting the pair counterclockwise.
        double angleRadians = ((float)Math.toRadians(showAngle)) - (Math.PI/2.0);

        float offsetX = (float)Math.sin(angleRadians) * showRadius;
        float offsetY = (float)Math.cos(angleRadians) * showRadius;

        // The colour test uses horizontalAngle without horizontalOffset: within ±60 degrees it is
        // whiteGray, beyond that heat_red.
        int strokeColor = ((horizontalAngle >= -60.0f) && (horizontalAngle <= 60.0f)) ? R.color.whiteGray : R.color.heat_red;

        float textSize = Utilities.dpToPx(16.0f);

        canvas.save();
        // The whole indicator is skipped once verticalAngle passes ±50 degrees.
        if(Math.abs(verticalAngle) <= 50) {

            canvas.save();
            canvas.translate(scopePoint.x + offsetX, scopePoint.y - offsetY);
            canvas.rotate(showAngle);

            paint.setStrokeWidth(Utilities.dpToPx(2.0f));

            /**
             * Draw inner dash
             */
            ColoredPath lastPath = new ColoredPath(strokeColor);
            lastPath.addPoint(new Point2(0.0f, 0.0f));
            // Each dash runs 0.1*showRadius from its end point toward the centre along the rotated
            // x axis.
            lastPath.addPoint(new Point2(showRadius * 0.1, 0.0));

            lastPath.draw(canvas, paint, getResources());
            canvas.restore();

            canvas.save();
            canvas.translate(scopePoint.x - offsetX, scopePoint.y + offsetY);
            canvas.rotate(showAngle);

            /**
             * Draw outer dash
             */
            lastPath = new ColoredPath(strokeColor);
            lastPath.addPoint(new Point2(0.0f, 0.0f));
            lastPath.addPoint(new Point2(-showRadius * 0.1, 0.0));

            lastPath.draw(canvas, paint,getResources());
            canvas.restore();

            paint.setStrokeWidth(Utilities.dpToPx(1.0f));

            /**
             * Draw text
             */
            canvas.save();
            canvas.translate(scopePoint.x,scopePoint.y-showRadius);

            String leanText = direction + " " + Utilities.oneDecimalFormat.format(Math.abs(actualLean)) + "°";

            paint.setColor(getResources().getColor(strokeColor));
            paint.setStyle(Paint.Style.FILL);

            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label sits 2.5 text sizes above the circle's top; CENTER alignment stays set on
            // the shared paint afterwards.
            canvas.drawText(leanText,0,-2.5f*textSize,paint);

            canvas.restore();
        }

        canvas.restore();
    }

    @Override
    public void onTick() {

        viewTrace.reset();
        viewTrace.merge(liveTrace);

        if(lastShot != null) {
            viewTrace.expandBy(lastShot, maxRadiusFactor);
        }

        baseScale = defaultScale(viewTrace);

        this.invalidate();
    }
}
