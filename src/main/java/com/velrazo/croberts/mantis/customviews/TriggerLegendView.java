/*
 * Draws a two-row legend: one square in the trigger-move color beside its label, and one in the
 * hold-move color beside another. Each square is filled first, and then outlined in the theme
 * tint. All positions come from the size stored in onMeasure. The rows sit at a fixed fraction of
 * the width in from the right edge and are centered vertically.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.util.ThemeViews;

import java.util.ArrayList;

public class TriggerLegendView extends View {
    Paint paint;

    int centerX;
    int centerY;
    int width;
    int height;

    // ITEMS!
    public ArrayList items = new ArrayList();

    public TriggerLegendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Text size scales with width by integer division; at 660 px wide it is 660 / 33 = 20 px.
        paint.setTextSize(width / 33);

        // At 660 px wide pullX is 300, so the squares start at x = 360, a little right of center.
        float pullX = width / 2.2f;

        // Squares are 40 px. The trigger row's top is 30 px above center and the hold row's top is
        // 30 px below, leaving a 20 px gap. For example, centerY 100 gives rows 70–110 and
        // 130–170.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.trigger_move));
        // Trigger Pull
        canvas.drawRect(width - pullX, centerY - 30, width - pullX + 40f, centerY - 30 + 40f, paint);
        paint.setColor(getResources().getColor(R.color.hold_move));
        // Hold!
        canvas.drawRect(width - pullX, centerY + 30, width - pullX + 40f, centerY + 30 + 40f, paint);

        // Labels start 80 px from each square's left edge, which is 40 px past its right edge, and
        // their baseline sits on the square's bottom edge.
        paint.setColor(ThemeViews.getThemeTintColor());
        // Labels
        canvas.drawText(getContext().getString(R.string.trigger_press_movement), width - pullX + 80f, centerY - 30 + 40f, paint);
        canvas.drawText(getContext().getString(R.string.hold_movement), width - pullX + 80f, centerY + 30 + 40f, paint);

        // The squares are drawn again in stroke style with the tint still set, outlining the fills
        // drawn earlier.
        paint.setStyle(Paint.Style.STROKE);
        // Boxes trigger
        canvas.drawRect(width - pullX, centerY - 30, width - pullX + 40f, centerY - 30 + 40f, paint);
        // hold
        canvas.drawRect(width - pullX, centerY + 30, width - pullX + 40f, centerY + 30 + 40f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so under wrap_content the view takes all the
        // space offered.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        centerX = w / 2;
        centerY = h / 2;

        width = w;
        height = h;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
