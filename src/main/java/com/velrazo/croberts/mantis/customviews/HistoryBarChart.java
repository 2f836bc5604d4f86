/*
 * Draws a bar chart of daily counts against the shots-per-day goal: a dashed line at the goal,
 * then one bar per entry colored by whether it meets the goal, is zero or is highlighted, then a
 * baseline along the bottom. setValues replaces the list and redraws.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import java.util.ArrayList;

public class HistoryBarChart extends View {
    Paint barPaint;
    int width, height;
    /**
     * Read once at construction, so a changed goal shows only in a newly created view.
     */
    private int threshold = AppSettings.getInstance().getShotsPerDayGoal();
    public ArrayList entries = new ArrayList();
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{4, 12}, 0);
    float slotWidth;
    float leftOffset;

    public HistoryBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The chart top is 1.5 times the goal, e.g. a goal of 100 gives 150, which puts the goal
        // line two thirds of the way up.
        int maxVal = (int) (threshold * 1.5);

        float usableWidth = width - 10;
        // With fewer than 7 entries each slot keeps a seventh of the width and the bars are
        // right-aligned, e.g. 3 entries over 700 pixels give slots of 100 and a left offset of
        // 400.
        if(entries.size()<7) {
            slotWidth = usableWidth/7f;
            leftOffset = (7 - entries.size()) * (slotWidth);
        }
        else {
            slotWidth = usableWidth/(float) entries.size();
            leftOffset = 0;
        }

        //cushion on each side of bar
        float cushion = 0.05f*slotWidth;
        //width of a single bar without cushion
        float barWidth = (slotWidth-2*cushion);


        //draw threshold line first
        barPaint.setStrokeWidth(1f);
        barPaint.setPathEffect(dashEffect);
        barPaint.setColor(getResources().getColor(R.color.white));

        // 15 pixels are left below the baseline; e.g. a height of 315 puts the baseline at 300 and
        // the goal line at 300 - 200 = 100.
        int zeroYPoint = height - 15;

        int thresLineY = (int) (((float) threshold / (float) maxVal)*(float)(zeroYPoint));

        canvas.drawLine(0, zeroYPoint - thresLineY, width, zeroYPoint - thresLineY, barPaint);

        barPaint.setPathEffect(null);

        //bars
        barPaint.setStyle(Paint.Style.FILL);

        for(int i=0; i<entries.size(); i++) {
            float v = ((BarEntry) entries.get(i)).getValue();
            boolean markS = ((BarEntry) entries.get(i)).isHighlighted();

            //at or above the threshold: yellow bar when highlighted

            if(v>=threshold) {
                barPaint.setColor(getResources().getColor(markS ? R.color.heat_yellow : R.color.lightGray));
            }
            else if(v==0) { //red if highlighted and no shots
                barPaint.setColor(getResources().getColor(markS ? R.color.mantisRed : R.color.lightGray));
                // A zero count becomes a tenth of maxVal below zero, so its top lands a tenth of
                // the baseline height under the baseline.
                v= -0.1f* maxVal; //draw red bar barely visible
            }
            else {
                barPaint.setColor(getResources().getColor(R.color.lightGray));
            }

            float yCoord = (float) zeroYPoint - ((Math.min(v / maxVal, maxVal))*(zeroYPoint));
            // The 5 pixel left margin matches the 10 pixels taken off usableWidth.
            canvas.drawRect(5+ (slotWidth *i+cushion+leftOffset), yCoord, 5+ (slotWidth *i+cushion+leftOffset)+barWidth, zeroYPoint, barPaint);
        }

        //line at the bottom border
        barPaint.setColor(getResources().getColor(R.color.lightGray));
        canvas.drawLine(0, zeroYPoint, width, zeroYPoint, barPaint);

        canvas.save();
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setValues(ArrayList<BarEntry> entries) {
        this.entries = entries;
        invalidate();
    }

    //consume all touch events
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Immutable pair of a bar's count and whether it gets the highlight colors; every element of
     * entries must be one, since onDraw casts each to this type.
     */
    public static class BarEntry {
        private final int value;
        private final boolean highlighted;

        public BarEntry(int value, boolean highlighted) {
            this.value = value;
            this.highlighted = highlighted;
        }

        public int getValue() {
            return value;
        }

        public boolean isHighlighted() {
            return highlighted;
        }
    }
}
