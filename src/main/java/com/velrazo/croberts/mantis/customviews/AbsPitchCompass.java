/*
 * Draws a pitch indicator: a gray horizontal midline and a gray left-edge line as reference, a
 * line tilted by the public angle field that pivots on the left end of the midline, and that angle
 * as text near the top right. Callers set angle in degrees and call invalidate to redraw. width
 * and height come from onSizeChanged and stay zero until the view is first sized.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.util.ThemeViews;
import app.util.Utilities;

public class AbsPitchCompass extends View {
    /**
     * Both paints are created once in the constructor and reused on every draw; textPaint also
     * strokes the tilted line, and onDraw resets its color on each pass.
     */
    Paint textPaint, linePaint;
    public float width, height;
    final float degToRad = 0.017453292f; // (pi / 180)
    public float angle = 0; // in degrees
    private String tag = "AbsPitchCompass";

    public AbsPitchCompass(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(Utilities.dpToPxInt(2));
        linePaint.setColor(Color.GRAY);


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(Utilities.dpToPxInt(2));
        textPaint.setColor(ThemeViews.getThemeTintColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setAlpha(255);
        textPaint.setColor(getResources().getColor(R.color.whiteSlight));

        // horizontal line
        canvas.drawLine(0, height / 2, width, height / 2, linePaint);

        // vertical line
        canvas.drawLine(0, 0, 0, height, linePaint);

        // rotated line
        canvas.save();
        canvas.translate(0, height/2);
        // Canvas rotation turns clockwise on screen because y grows downward, so negating makes a
        // positive angle lift the far end, e.g. 30 tilts the line up and to the right.
        canvas.rotate(-angle);
        canvas.drawLine(0, 0, width, 0, textPaint);
        canvas.restore();

        textPaint.setTextSize(Utilities.dpToPxInt(16));
        // Math.round returns a whole number, so dividing by 100f keeps two decimals: 12.34 becomes
        // 1234, then 12.34.
        canvas.drawText(Math.round(angle*100)/100f + "", width - Utilities.dpToPxInt(30), Utilities.dpToPxInt(5), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
