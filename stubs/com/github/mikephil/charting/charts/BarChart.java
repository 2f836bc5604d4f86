// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Vertical bar chart: bars from zero to each entry's value at its x position, the left axis (and
 * the right one when enabled) with labels and grid lines, the x axis labels below, and the values
 * over the bars. The gesture settings are kept; this chart neither zooms nor drags.
 */
public class BarChart extends Chart<BarData> {
    protected YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean scaleEnabled = true;
    protected boolean doubleTapToZoom = true;
    protected boolean pinchZoom = false;
    protected boolean dragEnabled = true;
    protected boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Fits the axes to the data (bars start at zero) where the caller has not fixed them. */
    protected void calculateAxes() {
        float half = mData.getBarWidth() / 2f;
        xAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        float yMin = Math.min(0f, mData.getYMin());
        float yMax = Math.max(0f, mData.getYMax());
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    protected boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    protected float labelWidth(AxisBase axis) {
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : axis.getLabelValues()) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + dp(axis.getXOffset());
    }

    protected float labelHeight(AxisBase axis) {
        textPaint.setTextSize(dp(axis.getTextSize()));
        return textPaint.getFontSpacing() + dp(axis.getYOffset());
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calculateAxes();
        RectF plot = new RectF(content);
        if (showsLabels(axisLeft)) plot.left += labelWidth(axisLeft);
        if (showsLabels(axisRight)) plot.right -= labelWidth(axisRight);
        if (showsLabels(xAxis)) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) plot.top += labelHeight(xAxis);
            else plot.bottom -= labelHeight(xAxis);
        }
        // the outer x labels are centred on the plot's sides, the top y labels on its top edge
        if (showsLabels(xAxis)) plot.inset(labelWidth(xAxis) / 2f, 0f);
        if (showsLabels(axisLeft) || showsLabels(axisRight)) plot.top += labelHeight(axisLeft) / 2f;
        if (plot.width() <= 0 || plot.height() <= 0) return;

        drawYAxis(canvas, plot, axisLeft, true);
        drawYAxis(canvas, plot, axisRight, false);
        drawXAxis(canvas, plot);
        drawBars(canvas, plot);
    }

    protected float xToPx(RectF plot, float x) {
        return plot.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * plot.width();
    }

    /**
     * Every bar is scaled on the left axis whichever axis its data set depends on, and the right
     * axis is fitted to the same data, while MPAndroidChart places each data set on the axis of
     * its own dependency.
     */
    protected float yToPx(RectF plot, float y) {
        float clamped = Math.max(axisLeft.getAxisMinimum(), Math.min(y, axisLeft.getAxisMaximum()));
        return plot.bottom - (clamped - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * plot.height();
    }

    protected void drawYAxis(Canvas canvas, RectF plot, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : axis.getLabelValues()) {
            float py = plot.bottom - (v - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * plot.height();
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float px = left ? plot.left - dp(axis.getXOffset()) : plot.right + dp(axis.getXOffset());
                canvas.drawText(axis.getFormattedLabel(v), px, py + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        // The axis line is drawn grey for every enabled axis, while MPAndroidChart draws it only
        // when the axis line is enabled, and in the axis line colour.
        paint.setColor(Color.GRAY);
        float ax = left ? plot.left : plot.right;
        canvas.drawLine(ax, plot.top, ax, plot.bottom, paint);
    }

    protected void drawXAxis(Canvas canvas, RectF plot) {
        if (!xAxis.isEnabled()) return;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.GRAY);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : xAxis.getLabelValues()) {
            float px = xToPx(plot, v);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float py = top ? plot.top - dp(xAxis.getYOffset()) : plot.bottom + dp(xAxis.getYOffset()) + textPaint.getTextSize();
                canvas.drawText(xAxis.getFormattedLabel(v), px, py, textPaint);
            }
        }
        float ay = top ? plot.top : plot.bottom;
        canvas.drawLine(plot.left, ay, plot.right, ay, paint);
    }

    protected void drawBars(Canvas canvas, RectF plot) {
        float half = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Only phaseY is applied, so an X animation leaves the bars unchanged, whereas
                // MPAndroidChart draws just the leading fraction of the entries while phaseX
                // grows.
                float value = e.getY() * phaseY;
                float left = xToPx(plot, e.getX() - half);
                float right = xToPx(plot, e.getX() + half);
                float top = yToPx(plot, Math.max(value, 0f));
                float bottom = yToPx(plot, Math.min(value, 0f));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, paint);
                if (set.getBarBorderWidth() > 0f) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(set.getBarBorderWidth()));
                    // The border is always black here, while MPAndroidChart uses the data set's
                    // bar border colour, which is black only by default.
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // A negative bar has its top at the zero line, so its value lands just above
                    // zero, while MPAndroidChart puts a negative bar's value below the bar when
                    // values go above bars.
                    float y = drawValueAboveBar ? top - dp(4f) : top + textPaint.getTextSize() + dp(2f);
                    canvas.drawText(set.formatValue(e.getY()), (left + right) / 2f, y, textPaint);
                }
            }
        }
    }
}
