// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Radar chart: one spoke per entry index, the web (spokes and one ring per y-axis label), each
 * data set as a polygon (filled when asked) whose distance from the centre is the value on the
 * y axis, the x-axis labels at the spoke ends, and the selected spoke marked. The y animation
 * grows the polygons from the centre.
 */
public class RadarChart extends PieRadarChartBase<RadarData> {
    private final YAxis yAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private float webLineWidth = 2.5f;
    private float innerWebLineWidth = 1.5f;
    private int webColor = android.graphics.Color.rgb(122, 122, 122);
    private int webColorInner = android.graphics.Color.rgb(122, 122, 122);
    private int webAlpha = 150;
    private boolean drawWeb = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        innerWebLineWidth = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    public void setDrawWeb(boolean enabled) {
        drawWeb = enabled;
    }

    private float sliceAngle() {
        return 360f / Math.max(1, mData.getMaxEntryCount());
    }

    private float radius() {
        RectF content = contentRect();
        float labelRoom = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) * 2.5f : 0f;
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - labelRoom);
    }

    private float valueToRadius(float value, float r) {
        float min = yAxis.getAxisMinimum();
        float max = yAxis.getAxisMaximum();
        float clamped = Math.max(min, Math.min(value, max));
        return (clamped - min) / (max - min) * r;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        yAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        int count = mData.getMaxEntryCount();
        float cx = content.centerX();
        float cy = content.centerY();
        float r = radius();
        float slice = sliceAngle();

        if (drawWeb) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(webColor);
            paint.setAlpha(webAlpha);
            paint.setStrokeWidth(dp(webLineWidth));
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(rotationAngle + slice * i);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
            }
            paint.setColor(webColorInner);
            paint.setAlpha(webAlpha);
            paint.setStrokeWidth(dp(innerWebLineWidth));
            for (float v : yAxis.getLabelValues()) {
                float ring = valueToRadius(v, r);
                Path path = new Path();
                for (int i = 0; i < count; i++) {
                    double a = Math.toRadians(rotationAngle + slice * i);
                    float px = cx + (float) Math.cos(a) * ring;
                    float py = cy + (float) Math.sin(a) * ring;
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
                canvas.drawPath(path, paint);
            }
        }

        for (RadarDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                double a = Math.toRadians(rotationAngle + slice * i);
                float d = valueToRadius(set.getEntryForIndex(i).getValue(), r) * phaseY;
                float px = cx + (float) Math.cos(a) * d;
                float py = cy + (float) Math.sin(a) * d;
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    double a = Math.toRadians(rotationAngle + slice * i);
                    float value = set.getEntryForIndex(i).getValue();
                    float d = valueToRadius(value, r) * phaseY;
                    canvas.drawText(set.formatValue(value), cx + (float) Math.cos(a) * d, cy + (float) Math.sin(a) * d - dp(5f), textPaint);
                }
            }
            // The selected entry is marked by a single spoke from the centre to the rim here; the
            // library draws highlight lines crossing at the point itself.
            if (highlighted != null && set.isDrawHighlightIndicatorsEnabled()
                    && mData.getDataSets().indexOf(set) == highlighted.getDataSetIndex()) {
                double a = Math.toRadians(rotationAngle + slice * highlighted.getX());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(dp(1f));
                canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
            }
        }

        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(yAxis.getTextColor());
            textPaint.setTextSize(dp(yAxis.getTextSize()));
            textPaint.setTextAlign(Paint.Align.LEFT);
            double a = Math.toRadians(rotationAngle);
            for (float v : yAxis.getLabelValues()) {
                float d = valueToRadius(v, r);
                canvas.drawText(yAxis.getFormattedLabel(v), cx + (float) Math.cos(a) * d + dp(yAxis.getXOffset()),
                        cy + (float) Math.sin(a) * d, textPaint);
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = r + dp(xAxis.getTextSize());
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(rotationAngle + slice * i);
                canvas.drawText(xAxis.getFormattedLabel(i), cx + (float) Math.cos(a) * labelRadius,
                        cy + (float) Math.sin(a) * labelRadius + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }

    /** The spoke nearest the touch angle; the entry of the first data set on it. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Only the first data set is searched here; the library takes the entry on that spoke in
        // every set and keeps the one nearest the touch.
        RadarDataSet set = mData.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0 || distanceToCenter(x, y) > radius() * 1.2f) return null;
        float a = ((angleForPoint(x, y) - rotationAngle) % 360f + 360f) % 360f;
        int index = Math.round(a / sliceAngle()) % mData.getMaxEntryCount();
        if (index >= set.getEntryCount()) return null;
        return new Highlight(index, set.getEntryForIndex(index).getValue(), 0);
    }

    @Override
    protected Entry entryFor(Highlight h) {
        RadarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        int index = (int) h.getX();
        if (set == null || index < 0 || index >= set.getEntryCount()) return null;
        RadarEntry e = set.getEntryForIndex(index);
        return e;
    }
}
