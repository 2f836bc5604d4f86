/*
 * Plots values as a connected polyline across the view: point i sits at x = i * width / 150, and
 * its list value is used directly as the y pixel. Callers assign values, whose entries must be
 * Float for the cast, and then invalidate.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.util.Utilities;

public class DFMMeter extends View {
    Paint linePaint;
    public float width, height;
    public ArrayList values;


    public DFMMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(Utilities.dpToPxInt(1));
        linePaint.setColor(Color.parseColor("#7c8fc8"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null or empty list has nothing to draw.
        if(values == null || values.isEmpty()) return;

        // The step is fixed, so 151 points exactly span the width, fewer leave the right side
        // empty, and more run past the edge.
        float dx = width/150f;

        float prevY = (float) values.get(0);
        float y = 0f;

        for(int i=1; i<values.size(); i++) {
            y = (float) values.get(i);
            canvas.drawLine( (i-1)*dx, prevY, (i)*dx, y, linePaint);
            prevY = y;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
