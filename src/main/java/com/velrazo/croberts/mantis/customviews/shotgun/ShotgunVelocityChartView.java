/*
 * Draws one velocity chart for a loaded shot pair, either as a single trace over a baseline near
 * the bottom or, in split layout, around a zero line in the middle. setShotgunPair loads the data
 * and calls onTick, which sizes the step and value scale from the view, puts the chart's origin on
 * the zero line and rebuilds its colored paths. onDraw then paints the axis, optional labels and
 * ticks, the paths, a box round the scored motion, and markers. onTick before the first layout
 * only sets a pending flag, which the one-shot layout listener replays. setLabels must run before
 * onTick, because isSplitLayout reads what it stores.
 */
package com.velrazo.croberts.mantis.customviews.shotgun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import app.scoring.ColoredPath;

import app.shotgun2.BoundingBox;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunMotion;
import app.shotgun2.ShotgunShotPair;
import app.shotgun2.ShotgunVelocityChart;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import shotgun.BaseShotgunTraceView;

import app.util.DebugLog;
import app.util.Utilities;

public class ShotgunVelocityChartView extends BaseShotgunTraceView {

    private String tag = "ShotgunVelocityChartView";
    public ShotgunVelocityChart chartData;

    public float stepX = 1;
    public float heightScale = 1;
    private float viewHeight = 0;
    public float viewWidth = 0;

    public boolean showTicks = false;
    public boolean showLabels = false;

    private boolean pendingDraw = false;

    public ShotgunVelocityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.chartData = new ShotgunVelocityChart();
    }

    private boolean hasSize() {
        return viewWidth > 0 && viewHeight > 0;
    }


    private void drawHorizontalLine(Canvas canvas, float y) {
        canvas.drawLine(0, y, viewWidth, y, paint);
    }

    @Override
    public void onTick() {
        if (!hasSize()) {
            DebugLog.logInfo(tag, "Draw later!");
            pendingDraw = true;
            return;
        }
        float height = this.viewHeight;
        if (isSplitLayout()) {
            // Split layout takes 10 px off the height used for scaling.
            height -= 10;
        }
        // Empty bounds fall back to a range of 1, so the scale is simply the height. Otherwise the
        // bounds height maps onto it: height 200 and bounds height 50 give 4 px per unit.
        float maxValue = 1;
        if (!chartData.bounds.isEmpty()) {
            maxValue = chartData.bounds.getHeight();
        }
        // One step per motion across the full width, e.g. 300 px and 150 motions give 2 px.
        this.stepX = viewWidth / chartData.motions.size();
        this.heightScale = height / maxValue;
        chartData.scaleX = stepX;
        chartData.scaleY = heightScale;
        chartData.originX = 0f;
        // The origin is the same line onDraw uses for the axis, so paths and axis line up.
        chartData.originY = getZeroLine();
        chartData.rebuildPaths();
        invalidate();
    }

    @Override
    public void onCleared() {
        this.chartData.clearMotions();
        invalidate();
    }

    @Override
    protected void invalidateContent(){
        DebugLog.logInfo("ShotgunVelocityChartView", "MY SIZE didMove");
        // Any content invalidation reruns the whole scaling pass, not just a redraw.
        onTick();
    }

    public float getZeroLine() {
        // viewHeight is already the measured height less 20 dp. Split layout uses half of it plus
        // 10 dp, otherwise all of it plus 10 dp. Where a dp is one pixel, a 220 px view gives
        // viewHeight 200 and a zero line at 110 when split, 210 otherwise.
        float line = viewHeight;
        if (isSplitLayout()) {
            // split layout keeps the zero line in the middle
            line /= 2f;
            line += Utilities.dpToPx(10);
        }
        else {
            line += Utilities.dpToPxInt(10);
        }
        return line;
    }

    @Override
    protected void initView() {
        super.initView();
        this.markerSize = 7;
        velocityMode = true;
        this.tag = "ShotgunVelocityChartView";
        this.lineWidth = Utilities.dpToPx(1.5f);
        final ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once: records the width and reduced height, then performs any tick that
                    // hasSize deferred.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewWidth = getWidth();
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
        // With no motions nothing is drawn, not even the axis.
        if (this.chartData.motions.isEmpty()) {
            return;

        }

        float zeroLine = getZeroLine();
        paint.setStrokeWidth(lineWidth);
        paint.setColor(getResources().getColor(R.color.lightGray));
        drawHorizontalLine(canvas, zeroLine);

        // The top label sits 10 dp above the zero line and the opposite label 20 dp below it; each
        // is drawn only when non-null.
        if (showLabels) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(Utilities.dpToPxInt(16));
            float offsetLeft = Utilities.dpToPx(10);
            String topLabel = chartData.getLabel();
            if (topLabel != null) {
                canvas.drawText(topLabel, offsetLeft , zeroLine - Utilities.dpToPxInt(10), paint);
            }
            String bottomLabel = chartData.getOppositeLabel();
            if (bottomLabel != null) {
                canvas.drawText(bottomLabel, offsetLeft , zeroLine + Utilities.dpToPxInt(20), paint);
            }
        }

        paint.setColor(getResources().getColor(R.color.mantisGray));
        paint.setColor(getResources().getColor(R.color.whiteSlight));
        paint.setStrokeWidth(Utilities.dpToPxInt(1));
        //Major ticks
        if (showTicks) {
            int decimalSeconds = 0;
            // Same tick scheme as the aggregate view: counting from the rightmost motion, every
            // 50th gets a 3 dp tick and a label of count/100 seconds, except the rightmost one.
            for (int i = chartData.motions.size() - 1; i >= 0; i--) {
                float x = i * stepX;
                int tickLength;
                if (decimalSeconds % 50 == 0) {
                    tickLength = 3;
                } else { //No tick mark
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

                    canvas.drawText(displaySeconds, x - Utilities.dpToPxInt(6), tickLength + Utilities.dpToPxInt(10), paint);
                }
                decimalSeconds++;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        for (ColoredPath g: chartData.paths) {
            // Greyed wins over closed, which wins over the path's own color.
            if (g.greyed) {
                paint.setColor(getResources().getColor(R.color.gray));
            }
            else if (g.closed) {
                paint.setColor(getResources().getColor(R.color.shotgunrecoil));
            }
            else {
                paint.setColor(getResources().getColor(g.color));
            }

            canvas.drawPath(g.getPath(), paint);
        }

        // The controller's score is used as an index into this chart's motions. A box 8 dp round
        // that motion's origin is drawn only when the index is in range and the box converts to a
        // rectangle.
        Integer score = ShotgunController.getInstance().getScore();
        if (score != null && score < chartData.motions.size()) {
            ShotgunMotion scoreMotion = chartData.motions.get(score);
            BoundingBox scoreBox = new BoundingBox();
            scoreBox.expandBy(scoreMotion.getOrigin(), Utilities.dpToPx(8));
            RectF scoreRectF = scoreBox.toRectF();
            if (scoreRectF != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
                canvas.drawRect(scoreRectF, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        // Markers come last so they sit over the paths and the score box.
        this.drawMarkers(canvas, this.chartData.motions, false);

    }


    /**
     * direction must be non-null. orientation must be non-null too unless direction is totalKey,
     * which always wins and means no split.
     */
    public boolean isSplitLayout() {
        if (chartData.direction.equals(ShotgunController.totalKey)) {
            return false;
        }
        else if (chartData.orientation.equals(ShotgunController.velocityDirectionKey)) {
            return true;
        }
        return false;

    }

    public void setHeight(float measuredHeight) {
        viewHeight = measuredHeight - Utilities.dpToPxInt(20);
    }


    public void setShotgunPair(ShotgunShotPair pair) {
        this.chartData.loadData(pair);
        // Stores focusIndex as shotIndex, then rescales and rebuilds paths for the new data, or
        // defers if not yet laid out.
        this.shotIndex = pair.focusIndex;
        onTick();
    }

    public void setLabels(String firstLabel, String secondLabel) {
        // These feed isSplitLayout and getZeroLine, so set them before loading data.
        chartData.direction = firstLabel;
        chartData.orientation = secondLabel;
    }


}
