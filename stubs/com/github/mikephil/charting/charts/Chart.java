// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Base of the charts: holds the data, the components and the selection listener, animates the
 * drawing phase, and draws "no data" text until there is data. Subclasses draw the data itself.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description description = new Description();
    /**
     * The legend is kept for callers but never drawn, while MPAndroidChart draws it beside the
     * data.
     */
    protected Legend legend = new Legend();
    protected XAxis xAxis = new XAxis();
    protected OnChartValueSelectedListener selectionListener;
    /**
     * A selected entry is only remembered and reported to the listener; nothing marks it on
     * screen, while MPAndroidChart's bar chart shades the highlighted bar.
     */
    protected Highlight highlighted;
    protected boolean highlightPerTap = true;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected String noDataText = "No chart data available.";
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    /** Extra space (dp) around the chart's content. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, 0, Easing.Linear);
    }

    public void animateY(int durationMillis) {
        animate(0, durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animate(0, durationMillis, easing);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, durationMillisY, Easing.Linear);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easing) {
        animate(durationMillisX, durationMillisY, easing);
    }

    private void animate(int durationX, int durationY, Easing.EasingFunction easing) {
        if (durationX > 0) {
            phaseX = 0f;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(easing);
            animator.setDuration(durationX);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    phaseX = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        if (durationY > 0) {
            phaseY = 0f;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(easing);
            animator.setDuration(durationY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    phaseY = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    /** The area left for the data once the extra offsets are taken off. */
    protected RectF contentRect() {
        return new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas, contentRect());
        if (description != null && description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(description.getXOffset()),
                    getHeight() - getPaddingBottom() - dp(description.getYOffset()), textPaint);
        }
    }

    /** Draws the data into the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** The entry under a touch point, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Always null here, and BarChart does not override it, so a tap never selects an entry and
        // each tap reports nothing selected to the listener, while MPAndroidChart picks the entry
        // nearest the touch.
        return null;
    }

    protected Entry entryFor(Highlight h) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }

    /** Selects an entry (null clears the selection) and tells the listener, as a tap does. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || !hasData() ? null : entryFor(h);
        highlighted = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, highlighted);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData() || !highlightPerTap) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h != null && highlighted != null && h.getX() == highlighted.getX()
                    && h.getDataSetIndex() == highlighted.getDataSetIndex()) {
                h = null; // a second tap on the selected entry clears the selection
            }
            highlightValue(h, true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
