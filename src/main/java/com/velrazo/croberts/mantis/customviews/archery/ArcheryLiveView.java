/*
 * Draws a live trail of motion samples as fading dots, auto-scaled to fit, with a ring reticle and
 * angle readouts. addArrow adds each sample to both the trail list and the history bounding box
 * and trims the oldest from both. onTick rebuilds liveModel from history, pads it around the
 * newest sample, derives baseScale and redraws. After drawing, onDraw stores the second-newest
 * sample's screen position in selectedPoint, so the next frame's reticle is centred there.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.MotionSample;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.shotgun2.BoundingBox;
import ui.board.BaseScalableView;
import app.util.Utilities;

import java.util.ArrayList;

public class ArcheryLiveView extends BaseScalableView {
    private String                tag         = "ArcheryLiveView";
    /**
     * Starting cap only: addArrow sets it to 50 on every call.
     */
    public  int                   maxTrail    = 30;
    /**
     * MotionSample entries, oldest first, kept in step with history.
     */
    private ArrayList             trail       = new ArrayList();
    private BoundingBox           history     = new BoundingBox();
    private BoundingBox           liveModel   = new BoundingBox();
    public  boolean               hideLabel   = false;
    public  float                 arrowRadius = 3.5f;
    private MotionSample lastArrow   = null;
    public  float angle         = 0.0f;
    public  float verticalAngle = 0.0f;
    public  float angleBias     = 0.0f;
    public  float verticalBias  = 0.0f;

    public ArcheryLiveView(Context c, AttributeSet a) {
        super(c, a);
    }
    /**
     * Draws two ticks on opposite sides of a circle whose radius is 80% of half the smaller view
     * side, rotated by the biased horizontal angle, with an L/R label above the circle. Example: a
     * biased angle of 0 gives dx 0 and dy equal to the radius, so one tick hangs from the top of
     * the circle and the other rises from the bottom.
     */
    private void drawArrowPair(Canvas canvas, Point2 origin) {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(0xFF);
        float pairAngle = angle + angleBias;
        float radius = (float)(Math.min(viewWidth, viewHeight) / 2.0f * 0.8f);
        String direction = pairAngle > 0 ? "L" : "R";
        float aprs = pairAngle * -1;
        float dx = (float) Math.sin((float) Math.toRadians(aprs)) * radius;
        float dy = (float) Math.cos((float) Math.toRadians(aprs)) * radius;
        // Chosen from the raw angle without angleBias: yellow within ±60 degrees, red outside; it
        // is a resource id, resolved by ColoredPath and getColor.
        int  color = this.angle >= -60 && this.angle <= 60 ? R.color.heat_yellow : R.color.heat_red;
        float textSize = Utilities.dpToPx(16);
        // Nothing is drawn once the raw vertical angle passes 50 degrees either way.
        if(Math.abs(verticalAngle) <= 50.0f) {
            canvas.save();
            canvas.translate(origin.x + dx, origin.y - dy);
            canvas.rotate(aprs);
            paint.setStrokeWidth(Utilities.dpToPx(2));
            ColoredPath a = new ColoredPath(color);
            a.addPoint(new Point2(0, 0));
            a.addPoint(new Point2(0, radius * 0.1));
            a.draw(canvas, paint, getResources());
            canvas.restore();
            canvas.save();
            canvas.translate(origin.x - dx, origin.y + dy);
            canvas.rotate(aprs);
            ColoredPath b = new ColoredPath(color);
            b.addPoint(new Point2(0, 0));
            b.addPoint(new Point2(0, -radius * 0.1));

            b.draw(canvas, paint, getResources());
            canvas.restore();
            paint.setStrokeWidth(Utilities.dpToPx(1));
            canvas.save();
            canvas.translate(origin.x, origin.y - radius);
            String alabel = direction + " " + Utilities.oneDecimalFormat.format(Math.abs(pairAngle)) + "°";
            paint.setColor(getResources().getColor(color));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(alabel, 0, -(textSize * 2.5f), paint);
            canvas.restore();
        }
        canvas.restore();
    }
    private void drawReticle(Canvas canvas, Point2 reticle) {
        paint.setStrokeWidth(Utilities.dpToPx(1));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        paint.setStyle(Paint.Style.STROKE);
        int rad_div = 10;
        int alpha = 255;
        for(int i = 0; i < rad_div; i++) {
            float radius = i * 0.5f * baseScale;
            if(i == 0)radius = 0.2f * baseScale;
            // Alpha falls by 49 per ring and ends at 49 for i = 9, which the red rings below
            // reuse.
            alpha = ((rad_div - i) * 245)/5;
            paint.setAlpha(alpha);
            canvas.drawCircle(reticle.x, reticle.y, radius, paint);
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
        paint.setAlpha(alpha);
        for(int i = 1; i < 4; i++) {
            // Red rings at 5, 10 and 15 times baseScale sit outside the largest gray ring at 4.5
            // times.
            float radius = i * 5.0f * baseScale;
            canvas.drawCircle(reticle.x, reticle.y, radius, paint);
        }
        paint.setAlpha(255);
        Point2 origin = new Point2(viewWidth / 2.0f +offsetX, viewHeight / 2.0f + offsetY);
        float fangle = verticalAngle + verticalBias;
        String label = Utilities.oneDecimalFormat.format(fangle) + "°";
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Utilities.dpToPxInt(16));
        canvas.drawText(label, Utilities.dpToPx(20), origin.y + Utilities.dpToPx(18), paint);
        if(!hideLabel)drawArrowPair(canvas, origin);
    }

    @Override
    public void onTick() {
        // Reset first so samples trimmed from history drop out; the newest sample is padded by
        // arrowRadius.
        liveModel.reset();
        liveModel.merge(history);
        if(lastArrow != null) liveModel.expandBy(lastArrow, this.arrowRadius);
        baseScale = defaultScale(liveModel);
        invalidate();
    }

    @Override
    protected void invalidateContent() {

    }

    @Override
    public void initView() {
        super.initView();
        thickStroke = Utilities.dpToPx(2.5f);
        this.locked = true;

    }
    public void addArrow(MotionSample a) {
        this.maxTrail = 50;
        this.lastArrow = a;
        this.trail.add(a);
        this.history.includePoint(a, true);
        // The list grows by one per call, so dropping one entry keeps it at the cap; history's
        // first entry goes with it.
        if(this.trail.size() > maxTrail) {
            this.trail.remove(0);
            this.history.removeFirst();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if(liveModel.isEmpty())return;
        int sz = this.trail.size();
        float offsetX = liveModel.getSumX() / 2.0f;
        float offsetY = liveModel.getSumY() / 2.0f;
        float scale = baseScale;
        float drawX = viewWidth / 2.0f;
        float drawY = viewHeight / 2.0f;
        // Shadows the field: the second-newest sample, or null with fewer than two.
        MotionSample lastArrow = null;
        if(trail.size() >= 2) {
            lastArrow = (MotionSample)trail.get(trail.size() - 2);
        }
        if (selectedPoint != null) {
            // Once history spans more than one arrow diameter the reticle follows selectedPoint
            // from the previous frame; otherwise it stays at the view centre.
            if (history.exceeds(arrowRadius * 2.0f)) {
                this.drawReticle(canvas, selectedPoint);
            } else {
                this.drawReticle(canvas, new Point2((viewWidth / 2.0), viewHeight / 2.0));
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for(int i1 = 0; i1  < sz; i1++) {
            if(i1 < 0 || i1 >= trail.size()) continue;
            MotionSample a = (MotionSample)trail.get(i1);
            float x = (a.x - offsetX) * scale + drawX;
            // Y is negated so larger sample y draws higher.
            float y = -(a.y - offsetY) * scale + drawY;
            a.setOrigin(x, y);
            Point2 origin = a.getOrigin();
            paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
            // The oldest dot at index 0 is fully transparent; e.g. index 25 of 50 gives 127.
            paint.setAlpha((int)(((float)i1)/trail.size() * 255.0f));
            canvas.drawCircle(origin.x, origin.y, thickStroke * 1.25f, paint);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
            paint.setAlpha((int)(((float)i1)/trail.size() * 255.0f));
            canvas.drawCircle(origin.x, origin.y, thickStroke,paint);

        }
        // Position was written by setOrigin in the loop above.
        if(lastArrow != null) {
            selectedPoint = lastArrow.getOrigin();
        }

    }

}
