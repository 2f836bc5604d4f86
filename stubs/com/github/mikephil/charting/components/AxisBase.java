// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Range, labels and grid of one chart axis. */
public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter valueFormatter;
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected int labelCount = 6;
    protected boolean forceLabels = false;
    protected float granularity = 1f;
    protected boolean granularityEnabled = false;
    protected boolean customAxisMin = false;
    protected boolean customAxisMax = false;
    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** The label text for a value: the formatter's, else the value rounded as the granularity allows. */
    public String getFormattedLabel(float value) {
        // Here the argument is the value itself; in MPAndroidChart it is an index into the
        // computed axis entries.
        if (valueFormatter != null) {
            return valueFormatter.getAxisLabel(value, this);
        }
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format("%.1f", value);
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(count, 25));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return customAxisMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the range from the data, where the caller has not fixed it. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        // An empty range gets only max + 1 here, where MPAndroidChart widens both ends by 1.
        if (max <= min) {
            max = min + 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /**
     * The values at which labels (and grid lines) are drawn: labelCount values spread evenly when
     * forced, else round steps (1, 2 or 5 times a power of ten, no finer than the granularity).
     */
    public float[] getLabelValues() {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float step = range / (labelCount - 1);
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = axisMinimum + step * i;
            }
            return values;
        }
        double raw = range / (labelCount - 1);
        if (granularityEnabled && raw < granularity) {
            raw = granularity;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double interval = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * magnitude;
        double first = Math.ceil(axisMinimum / interval) * interval;
        java.util.ArrayList<Float> list = new java.util.ArrayList<>();
        for (double v = first; v <= axisMaximum + interval * 1e-4; v += interval) {
            list.add((float) v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }
}
