/*
 * Shows live motion samples as a fading trail of dots, scaled to fit the view. addSample appends
 * each sample to a sliding trail and to a bounding box that mirrors it, and records the sample's
 * distance and angle. onTick copies that box into drawTrace, grows it around the latest sample by
 * recoilScale and derives baseScale from it. onDraw maps every trail sample to screen space around
 * half of drawTrace's sums. From the second frame on, it also draws rings, a distance readout and
 * an angle marker around the point kept from the previous frame. onTick must run after samples
 * arrive for the scale to follow them.
 */
package com.velrazo.croberts.mantis.customviews.shotgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import ui.board.BaseScalableView;
import app.util.ResourceUtils;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.bluetooth.MotionSample;
import app.shotgun2.BoundingBox;
import app.util.Utilities;

import java.util.ArrayList;

public class ShotgunLiveView extends BaseScalableView {
    private String tag = "ShotgunLiveView";

    // data
    public int trailLength = 30;
    /**
     * Raw list of MotionSample in arrival order, oldest at index 0, so reads are cast; every add
     * or trim here is mirrored on trace.
     */
    private ArrayList trail = new ArrayList();
    /**
     * Box over the trail's samples, kept in step with trail by includePoint on add and removeFirst
     * on trim.
     */
    private BoundingBox trace = new BoundingBox();
    /**
     * Rebuilt from scratch on every tick; onDraw takes its origin from this box and skips all
     * drawing while it is empty.
     */
    private BoundingBox drawTrace = new BoundingBox();
    /**
     * Margin grown around the latest sample when sizing drawTrace; onDraw also passes twice this
     * value to trace.exceeds.
     */
    private float recoilScale = 0.8125f;
    private MotionSample lastShot = null;
    public float angle = 0f;
    public float distance = 0f;
    public float angleOffset = 0f;
    public float distanceOffset = 0f;

    public ShotgunLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts two short ticks at opposite ends of a circle whose radius is 80% of half the smaller
     * view side, turned by the negated angle. For example, currentAngle 30 and radius 100 give
     * rads of -120°, so sin is -0.866 and cos is -0.5. The first tick then sits at center.x-86.6,
     * center.y+50, and the label reads "L 30.0°".
     */
    private void drawAngleMarker(Canvas canvas, Point2 center) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);

        float currentAngle = angle + angleOffset;
        float radius = Math.min(viewWidth, viewHeight)/2f*0.8f;
        String modifier = "R";
        // Zero and negative angles are labelled R, positive ones L; the label always shows the
        // absolute value.
        if (currentAngle > 0f) {
            modifier = "L";
        }

        float rotation = -1f*currentAngle;
        double rads = (float)Math.toRadians(rotation)-Math.PI/2d;
        float sideOffsetX = (float)Math.sin(rads)*radius;
        float sideOffsetY = (float)Math.cos(rads)*radius;

        int color = R.color.whiteGray;
        // The warning colour tests the raw angle, not currentAngle, so angleOffset does not move
        // the ±60 limits.
        if (!(angle >= -60f && angle <= 60f)) {
            color = R.color.heat_red;
        }

        float fontSize = Utilities.dpToPx(16f);
        // The whole marker is drawn only while the raw distance is within ±50.
        if (Math.abs(distance) <= 50f) {
            // Each save/restore pair undoes its translate and rotate, so the next group starts
            // from the untransformed canvas.
            canvas.save();

            canvas.translate(center.x+sideOffsetX, center.y-sideOffsetY);
            canvas.rotate(rotation);


            /** line **/
            paint.setStrokeWidth(Utilities.dpToPx(2f));
            ColoredPath samplePath = new ColoredPath(color);
            samplePath.addPoint(new Point2(0,0));
            samplePath.addPoint(new Point2(radius*0.1d, 0d));

            samplePath.draw(canvas, paint, this.getResources());
            canvas.restore();


            canvas.save();
            canvas.translate(center.x - sideOffsetX,center.y + sideOffsetY);
            canvas.rotate(rotation);

            /** line **/
            samplePath = new ColoredPath(color);
            samplePath.addPoint(new Point2(0,0));
            // The second tick is the mirror of the first through the center, so its length runs
            // along the negative x axis.
            samplePath.addPoint(new Point2(-radius*0.1d, 0d));

            samplePath.draw(canvas, paint, this.getResources());
            canvas.restore();


            paint.setStrokeWidth(Utilities.dpToPx(1f));
            canvas.save();
            canvas.translate(center.x, center.y - radius);
            String degrees = "°";
            String angleText = modifier + " " + Utilities.oneDecimalFormat.format(Math.abs((currentAngle))) + degrees;
            paint.setColor(this.getResources().getColor(color));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label sits 2.5 font sizes above the top of the circle.
            canvas.drawText(angleText, 0, -1f * fontSize * 2.5f, paint);
            canvas.restore();
        }
    }

    /**
     * Draws rings whose radius falls as x rises while alpha rises. For example, x=1 gives
     * 1.0625·baseScale at alpha 49, and x=9 gives 0.0625·baseScale at alpha 245.
     */
    private void drawHoverRings(Canvas canvas, Point2 center) {
        /** hover rings **/
        paint.setStrokeWidth(Utilities.dpToPx(1f));
        paint.setColor(ResourceUtils.getColor(this.getContext(), R.color.mantisRed));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(2f/3f));
        paint.setColor(ResourceUtils.getColor(this.getContext(), R.color.mantisRed));
        int ringCount = 10;
        for (int x = 1; x <= ringCount; x++) {
            float ringScale = (float)(ringCount-x-1) * 0.125f + 0.0625f;
            float dim = ringScale * this.baseScale;
            // alpha follows the next ring index
            paint.setAlpha((x+1)*245/ringCount);
            canvas.drawCircle(center.x, center.y, dim, this.paint);
        }
        paint.setAlpha(255);

        // The text and the angle marker are placed around the view center plus pan offsets, not
        // around the center argument, which only positions the rings.
        Point2 textPos = new Point2(viewWidth/2f + this.offsetX, viewHeight/2f + this.offsetY);
        float roundedDistance = distance + distanceOffset;
        String degrees = "°";

        String angleText = Utilities.oneDecimalFormat.format(roundedDistance) + degrees;
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Utilities.dpToPxInt(16f));
        // The readout sits 20dp from the left edge and 18dp below the center line.
        canvas.drawText(angleText, Utilities.dpToPx(20f), textPos.y + Utilities.dpToPx(18f), paint);

        this.drawAngleMarker(canvas, textPos);
    }

    @Override
    public void onTick() {
        // get bounding box
        drawTrace.reset();
        drawTrace.merge(trace);
        if (lastShot != null) {
            drawTrace.expandBy(lastShot, recoilScale);
        }

        this.baseScale = this.defaultScale(drawTrace);

        invalidate();
    }

    @Override
    protected void invalidateContent() { }

    @Override
    public void initView() {
        super.initView();

        thickStroke = Utilities.dpToPx(2.5f);
        // thickStroke sets the dot radius in onDraw, with the halo drawn at 1.25 times it.
        locked = true;
    }

    /**
     * Each sample resets trailLength from its sampleRate. Only one oldest entry is trimmed per
     * call, so if the rate drops, the trail shrinks by one sample per new sample. With trailLength
     * 30, the 31st sample drops index 0 from both trail and trace.
     */
    public void addSample(MotionSample s) {
        this.trailLength = s.sampleRate;
        this.distance = (float)s.prevX;
        this.angle = (float)s.prevY;
        this.lastShot = s;

        trail.add(s);
        this.trace.includePoint(s, true);

        if (trail.size() > this.trailLength) {
            trail.remove(0);
            trace.removeFirst();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // for speed
        if (this.drawTrace.isEmpty()) {
            return;
        }

        int scroll = trail.size();

        // Half of each sum serves as the origin that maps to the view center.
        float originX = this.drawTrace.getSumX() / 2f;
        float originY = this.drawTrace.getSumY() / 2f;
        float scale = this.baseScale;

        float sideShift = this.viewWidth / 2f;
        float topShift = this.viewHeight / 2f;
        Point2 prev = null;
        if (this.trail.size() >= 2) {
            // The second-to-last sample's screen position becomes selectedPoint after this draw,
            // so rings follow one frame behind.
            prev = (MotionSample)trail.get(trail.size() - 2);
        }

        if (selectedPoint != null) {
            if (trace.exceeds(recoilScale*2)) {
                this.drawHoverRings(canvas, selectedPoint);
            }
            else {
                this.drawHoverRings(canvas, new Point2(viewWidth/2d, viewHeight/2d));
            }
        }

        paint.setStyle(Paint.Style.FILL);
        for (int x = 0;x < scroll; x++) {
            if (x >= 0 && x < trail.size()) {
                MotionSample shot = (MotionSample) trail.get(x);

                // Screen y is flipped because canvas y grows downward. For example, shot.x two
                // units past originX at scale 40 in a 1000px-wide view gives posX 580.
                float posX = (shot.x - originX)*scale+sideShift;
                float posY = -(shot.y - originY)*scale+topShift;
                // The screen position is stored on the sample itself and read back through
                // getOrigin, here and later for selectedPoint.
                shot.setOrigin(posX, posY);
                Point2 pt = shot.getOrigin();

                paint.setColor(ResourceUtils.getColor(this.getContext(), R.color.whiteSlight));
                // Alpha rises with index, so the oldest point is invisible and newer ones are
                // brighter: index 15 of 30 gets 127.
                paint.setAlpha((int)((float)x/(float)trail.size() * 255f));
                canvas.drawCircle(pt.x, pt.y, thickStroke * 1.25f, paint);


                paint.setColor(ResourceUtils.getColor(this.getContext(), R.color.mantisRed));
                paint.setAlpha((int)((float)x/(float)trail.size() * 255f));
                canvas.drawCircle(pt.x, pt.y, thickStroke, paint);
            }
        }
        if (prev != null) {
            selectedPoint = prev.getOrigin();
        }
    }
}
