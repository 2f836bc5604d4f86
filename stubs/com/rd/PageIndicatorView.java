// Stand-in for PageIndicatorView (com.rd.PageIndicatorView), which no registry here serves:
// a small view that draws one dot per page and marks the selected one; only the members the app calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots, centred; the selected page's dot is filled in the selected colour. */
public class PageIndicatorView extends View {
    private int count = 3;
    private int selection = 0;
    private int radiusDp = 6;
    private int paddingDp = 8;
    private int unselectedColor = Color.parseColor("#33888888");
    private int selectedColor = Color.parseColor("#FF888888");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) selection = Math.max(0, this.count - 1);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /** The space between two dots, in dp. */
    public void setPadding(int paddingDp) {
        this.paddingDp = Math.max(0, paddingDp);
        requestLayout();
        invalidate();
    }

    public void setRadius(int radiusDp) {
        this.radiusDp = Math.max(0, radiusDp);
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    /** Selects the dot of the given page. */
    public void setSelected(int position) {
        // Moves the selection at once, just as setSelection does, whereas the library animates the
        // change to the new dot.
        setSelection(position);
    }

    public int getSelection() {
        return selection;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = dp(radiusDp) * 2;
        int width = count * diameter + Math.max(0, count - 1) * dp(paddingDp) + getPaddingLeft() + getPaddingRight();
        int height = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = dp(radiusDp);
        int step = radius * 2 + dp(paddingDp);
        int total = count * radius * 2 + Math.max(0, count - 1) * dp(paddingDp);
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
