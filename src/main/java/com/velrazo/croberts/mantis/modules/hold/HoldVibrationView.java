package com.velrazo.croberts.mantis.modules.hold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.hold.HoldAnalysisController;
import app.scoring.TracePoint;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * Strip under the hold trace: one bar per sample, as tall as the movement from the sample before,
 * over the whole hold time. Samples up to the highlighted one are green, later ones blue, and a
 * line marks the slider progress.
 */
public class HoldVibrationView extends View {
    /**
     * The monitor on this view guards magnitudes, lastPoint and maxMagnitude, since live samples
     * are added off the UI thread.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Float> magnitudes = new ArrayList<>();
    private TracePoint lastPoint = null;
    private float maxMagnitude = 0;
    private float progress = 0;
    private Integer highlight = null;

    public HoldVibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the strip from scratch. It does not request a redraw itself.
     */
    public synchronized void setPoints(ArrayList<TracePoint> points) {
        clearSamples();
        for (int i = 0; i < points.size(); i++) {
            addSampleAt(points.get(i), false);
        }
    }

    /**
     * Live samples arrive off the UI thread, so they only request a redraw.
     */
    public synchronized void addSampleAt(TracePoint point, boolean live) {
        // The first sample after a clear has no point before it, so its bar is 0. A move from
        // (0,0) to (3,4) gives 5.
        float magnitude = 0;
        if (lastPoint != null) {
            magnitude = (float) Math.hypot(point.x - lastPoint.x, point.y - lastPoint.y);
        }
        lastPoint = point;
        magnitudes.add(magnitude);
        // The maximum only grows until the next clear, so every bar is scaled against the largest
        // movement so far.
        maxMagnitude = Math.max(maxMagnitude, magnitude);
        if (live) {
            postInvalidate();
        }
    }

    // 0..1 along the hold time
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setHighlight(Integer index) {
        this.highlight = index;
        invalidate();
    }

    public void onTick() {
        invalidate();
    }

    public void onCleared() {
        clearSamples();
        progress = 0;
        highlight = null;
        invalidate();
    }

    /**
     * Shared by setPoints and onCleared. The next sample after this starts again at magnitude 0.
     */
    private synchronized void clearSamples() {
        magnitudes.clear();
        lastPoint = null;
        maxMagnitude = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int count;
        synchronized (this) {
            count = magnitudes.size();
        }
        if (width == 0 || height == 0) {
            return;
        }

        // The strip spans the expected samples of the hold, or all samples once there are more.
        int slots = Math.max(count, HoldAnalysisController.getInstance().getHoldSteps());
        // The 1 guards against dividing by zero when there are no samples and no hold steps.
        float slotWidth = width / (float) Math.max(slots, 1);
        int highlightColor = ContextCompat.getColor(getContext(), R.color.heat_green);
        int sampleColor = ContextCompat.getColor(getContext(), R.color.heat_blue);

        paint.setStyle(Paint.Style.FILL);
        synchronized (this) {
            // Samples may be cleared between the two locked reads. Samples added in between wait
            // for the next frame.
            int drawn = Math.min(count, magnitudes.size());
            // When every magnitude is 0 (no samples, or only one), nothing is drawn and the
            // division below is never reached.
            for (int i = 0; i < drawn && maxMagnitude > 0; i++) {
                // With height 80, max 10 and a sample of 5, the bar is 40 px.
                float barHeight = height * magnitudes.get(i) / maxMagnitude;
                boolean highlighted = highlight != null && i <= highlight;
                paint.setColor(highlighted ? highlightColor : sampleColor);
                float left = i * slotWidth;
                // Bars keep at least 1 px of width when there are more slots than pixels.
                canvas.drawRect(left, height - barHeight, left + Math.max(slotWidth, 1), height, paint);
            }
        }

        paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
        paint.setStrokeWidth(Utilities.dpToPx(2));
        // A progress of 0.5 on a 400 px view draws the line at x = 200.
        float x = progress * width;
        canvas.drawLine(x, 0, x, height, paint);
    }
}
