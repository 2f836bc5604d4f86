/*
 * Draws many velocity charts from an AggregateHeatChart on top of each other. Every chart is grey
 * except the one holding the controller's current shot, which is drawn last in its own colors with
 * markers. onTick turns the view size into a per-sample step and a per-unit scale, pushes them
 * into the aggregate and refreshes it; onDraw only strokes what the aggregate holds. Until the
 * first global layout reports a size, onTick only sets a pending flag, and the layout listener
 * replays the tick once width and height are known.
 */
package com.velrazo.croberts.mantis.customviews.shotgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import app.scoring.ColoredPath;

import app.shotgun2.AggregateHeatChart;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunVelocityChart;

import com.velrazo.croberts.mantis.R;

import shotgun.BaseShotgunTraceView;

import app.util.Utilities;

public class ShotgunVelocityAggregateView extends BaseShotgunTraceView {

    private String chartTag = "AggregateHeatChartView";
    /**
     * Set when onTick arrives before layout has given a size; the one-shot layout listener checks
     * it to run the skipped tick.
     */
    private boolean pendingDraw = false;
    public float sampleWidth;
    public AggregateHeatChart aggregate;
    public float valueScale;

    public String summationKey = ShotgunController.velocitySummationKey;

    public ShotgunVelocityAggregateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.aggregate = new AggregateHeatChart();
    }

    private boolean hasSize() {
        return chartWidth > 0 && chartHeight > 0;
    }


    private void drawHorizontalLine(Canvas canvas, float y) {
        canvas.drawLine(0, y, chartWidth, y, paint);
    }


    @Override
    public void onTick() {
        if (!hasSize()) {
            pendingDraw = true;
            return;
        }
        float myWidth = chartWidth;
        float myHeight = chartHeight;
        // Spreads the samples over the full width and maps the largest value to the full height.
        // For example, width 400 with 200 samples gives 2 px per sample, and height 180 with a
        // maximum of 90 gives 2 px per unit; the origin sits at the bottom, so values grow upward.
        this.sampleWidth = myWidth / aggregate.getCount();
        this.valueScale = myHeight / aggregate.getMaxValue();
        aggregate.originY = myHeight;
        aggregate.originX = 0f;
        aggregate.stepX = sampleWidth;
        aggregate.scaleY = valueScale;
        aggregate.barWidth = chartWidth;
        aggregate.refresh();
        invalidate();
    }

    @Override
    public void onCleared() {
        this.aggregate.reset();
        invalidate();
    }

    @Override
    protected void initView() {
        super.initView();
        velocityMode = true;
        this.showMarkers = true;
        this.markerSize = 10;
        final ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on its first call, so the size is captured once;
            // chartHeight keeps the measured height less 20 dp.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //removing unwanted callback
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    chartWidth = getWidth();
                    setHeight(getHeight());
                    if (pendingDraw) {
                        onTick();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        float myHeight = chartHeight;
        paint.setStrokeWidth(lineWidth);
        // Baseline along the bottom of the plot area; of the colors set after it, only the last
        // one, whiteSlight, reaches the tick marks.
        paint.setColor(getResources().getColor(R.color.lightGray));
        drawHorizontalLine(canvas, myHeight);
        paint.setColor(getResources().getColor(R.color.mantisGray));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.cellGray));
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStrokeWidth(Utilities.dpToPxInt(1));
        //Major ticks
        int decimalSeconds = 0;
        // Walks from the rightmost sample leftward, so time counts back from the right edge. Every
        // 50th sample gets a 3 dp tick labelled with the count divided by 100; 50 samples left of
        // the edge shows "0.5s", and the edge tick itself has no label.
        for (int i = this.aggregate.getCount() - 1; i >= 0; i--) {
            float x = i * sampleWidth;
            int tickLength;
            if (decimalSeconds % 50 == 0) {
                tickLength = 3;
            }
            else { //No tick mark
                tickLength = 0;
            }
            if (tickLength == 3) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(x, 0, x, Utilities.dpToPxInt(tickLength), paint);
            }
            if (tickLength == 3 && decimalSeconds != 0) {
                String displaySeconds = Utilities.oneDecimalFormat.format(decimalSeconds / 100f) + "s";
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(Utilities.dpToPxInt(6));
                canvas.drawText(displaySeconds, x - Utilities.dpToPxInt(6), tickLength + Utilities.dpToPxInt(10) , paint);
            }
            decimalSeconds++;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        ShotgunShot selectedShot = ShotgunController.getInstance().currentMotion;
        ShotgunVelocityChart selectedChart = null;
        // Other charts are drawn first in grey. The chart holding the selected shot is held back,
        // the last match winning if several hold it, and is drawn after the loop so it paints over
        // them.
        for (ShotgunVelocityChart chart : aggregate.records) {
            if (chart.currentSet.containsShot(selectedShot)) {
                selectedChart = chart;
                continue;
            }
            for (ColoredPath g: chart.paths) {
                paint.setColor(getResources().getColor(R.color.cellGray));
                canvas.drawPath(g.getPath(), paint);
            }

        }

        if (selectedChart != null) {
            for (ColoredPath selectedPath : selectedChart.paths) {
                paint.setColor(getResources().getColor(selectedPath.color));
                canvas.drawPath(selectedPath.getPath(), paint);
            }
            drawMarkers(canvas, selectedChart.motions, false);
        }

        paint.setStyle(Paint.Style.FILL);

    }

    /**
     * Recomputes the inner aggregate's slots from its series. It neither recomputes scales nor
     * invalidates.
     */
    public void resetCache() {
        this.aggregate.aggregate.clear();
        this.aggregate.aggregate.aggregate();
    }

    public void setHeight(float measuredHeight) {
        // Measured height minus 20 dp, truncated to int.
        chartHeight = (int) (measuredHeight - Utilities.dpToPxInt(20));
    }

}
