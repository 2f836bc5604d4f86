// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Bar chart turned on its side: the x axis runs down the left edge, bars grow to the right, the
 * left axis is drawn along the top and the right axis along the bottom.
 */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calculateAxes();
        RectF plot = new RectF(content);
        if (showsLabels(xAxis)) plot.left += labelWidth(xAxis);
        if (showsLabels(axisLeft)) plot.top += labelHeight(axisLeft);
        if (showsLabels(axisRight)) plot.bottom -= labelHeight(axisRight);
        if (plot.width() <= 0 || plot.height() <= 0) return;

        drawValueAxis(canvas, plot, axisLeft, true);
        drawValueAxis(canvas, plot, axisRight, false);
        drawPositionAxis(canvas, plot);
        drawSideBars(canvas, plot);
    }

    private float posToPx(RectF plot, float x) {
        return plot.bottom - (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * plot.height();
    }

    private float valueToPx(RectF plot, float y) {
        float clamped = Math.max(axisLeft.getAxisMinimum(), Math.min(y, axisLeft.getAxisMaximum()));
        return plot.left + (clamped - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * plot.width();
    }

    private void drawValueAxis(Canvas canvas, RectF plot, YAxis axis, boolean top) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.GRAY);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : axis.getLabelValues()) {
            float px = plot.left + (v - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * plot.width();
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float py = top ? plot.top - dp(axis.getYOffset()) : plot.bottom + dp(axis.getYOffset()) + textPaint.getTextSize();
                canvas.drawText(axis.getFormattedLabel(v), px, py, textPaint);
            }
        }
        float ay = top ? plot.top : plot.bottom;
        canvas.drawLine(plot.left, ay, plot.right, ay, paint);
    }

    private void drawPositionAxis(Canvas canvas, RectF plot) {
        if (!xAxis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.GRAY);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v : xAxis.getLabelValues()) {
            float py = posToPx(plot, v);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                canvas.drawText(xAxis.getFormattedLabel(v), plot.left - dp(xAxis.getXOffset()), py + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
    }

    /**
     * No overlay is drawn for a selected bar here; the library shades highlighted bars.
     */
    private void drawSideBars(Canvas canvas, RectF plot) {
        float half = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float value = e.getY() * phaseY;
                float top = posToPx(plot, e.getX() + half);
                float bottom = posToPx(plot, e.getX() - half);
                // Every bar is placed on the left axis, whatever axis its data set depends on; the
                // library maps each set through its own axis.
                float left = valueToPx(plot, Math.min(value, 0f));
                float right = valueToPx(plot, Math.max(value, 0f));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.formatValue(e.getY());
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = drawValueAboveBar ? right + dp(4f) : right - dp(4f);
                    canvas.drawText(text, x, (top + bottom) / 2f + textPaint.getTextSize() / 3f, textPaint);
                }
            }
        }
    }
}
