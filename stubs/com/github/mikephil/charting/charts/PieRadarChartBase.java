// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Base of the round charts: a rotation angle (degrees, clockwise from 3 o'clock) and touch angles. */
public abstract class PieRadarChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected float rotationAngle = 270f;
    protected boolean rotationEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationAngle(float angle) {
        rotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Whether a drag may turn the chart; this chart does not turn by touch either way. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /** The angle of a point around the centre, in degrees clockwise from 3 o'clock (0..360). */
    protected float angleForPoint(float x, float y) {
        // The angle is measured from the view's centre, not the content's centre as in
        // MPAndroidChart, so uneven padding or offsets shift tap angles.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        return (float) ((angle + 360.0) % 360.0);
    }

    protected float distanceToCenter(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
