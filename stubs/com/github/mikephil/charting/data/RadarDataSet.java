// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** One radar polygon: line, optional fill and highlight settings. Line width is in dp. */
public class RadarDataSet extends DataSet<RadarEntry> {
    private int fillColor = android.graphics.Color.rgb(140, 234, 255);
    private boolean drawFilled = false;
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawHighlightCircle = false;
    private boolean drawHighlightIndicators = true;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        super(entries, label);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(width, 10f));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
        drawHighlightCircle = enabled;
    }

    public boolean isDrawHighlightCircleEnabled() {
        return drawHighlightCircle;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }
}
