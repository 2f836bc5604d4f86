/*
 * Draws a roll indicator: a gray horizontal line through the middle, and a full-width line turned
 * about the view's center by rollAngle degrees, with the value as text near the top right. Callers
 * set rollAngle and invalidate; sizes come from onSizeChanged.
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

public class AbsRollMeter extends View {
    Paint linePaint, textPaint;
    public float width, height;
    public float rollAngle = 0f;


    public AbsRollMeter(Context context, AttributeSet attrs) {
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

        textPaint.setColor(getResources().getColor(R.color.whiteSlight));

        // horizontal line
        canvas.drawLine(0, height / 2, width, height / 2, linePaint);

        // rotated line
        canvas.save();
        // Pivoting at the center makes the line tilt like a horizon, and drawing from -width/2 to
        // width/2 lets it span the whole view when rollAngle is 0.
        canvas.translate(width/2, height/2);
        // Negated so a positive roll turns the line counterclockwise on screen, where y points
        // down.
        canvas.rotate(-rollAngle);
        canvas.drawLine(-width/2, 0, width/2, 0, textPaint);
        canvas.restore();

        // FILL gives solid label glyphs, and this style stays set on textPaint for later passes.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(Utilities.dpToPxInt(16));
        // Rounded to two decimals, so 7.891 shows as 7.89.
        canvas.drawText(Math.round(rollAngle*100)/100f + "", width - Utilities.dpToPxInt(30), Utilities.dpToPxInt(5), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
