/*
 * Draws a row of dotCount circles joined by a horizontal track to mark progress: dots before
 * activeIndex are filled light, later ones dark, and the active dot is an outline crossed by a
 * line. computeLayout turns the view size into dot radius, track length and spacing. onDraw runs
 * it lazily while radius is still zero, then steps the canvas from dot to dot.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.util.ResourceUtils;

import app.util.Utilities;

public class ChallengeProgressView extends View {
    public int viewWidth;
    public int viewHeight;
    public Paint paint;
    public boolean laidOut;

    public int dotCount = 4;
    public int activeIndex = 2;

    float trackLength;
    float inset;
    float radius;
    float spacing;
    int inactiveColor = Color.parseColor("#303030");

    private String tag = "ChallengeProgressView";


    public ChallengeProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Gives a dot's x offset from the first dot's center, e.g. index 3 with spacing 93.3 gives
     * 280.
     */
    public float dotOffset(int index){
        return spacing * index;
    }

    /**
     * Fits the dots to the height: a 300 by 20 pixel view with a 1 pixel inset gives radius 9, a
     * track of 300 - 18 - 2 = 280, and for four dots a spacing of 280 / 3, about 93.3. The divisor
     * is clamped to 1 so that one or zero dots do not divide by zero.
     */
    public void computeLayout(){
        int divisor = dotCount - 1;
        if(divisor <= 0) {
            divisor = 1;
        }

        float strokeWidth = Utilities.dpToPx(1);
        inset = strokeWidth;
        radius = (viewHeight - inset * 2) / 2;

        trackLength = (viewWidth - radius * 2 - inset * 2);
        spacing = (trackLength) / divisor;
    }

    protected void init(){
        viewWidth = (int) Utilities.dpToPx(300);
        viewHeight = (int) Utilities.dpToPx(20);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(viewHeight == 0 && viewWidth == 0) return;

        // Layout is computed only while radius is zero, so changing dotCount or the size after the
        // first draw needs an explicit computeLayout call.
        if(radius == 0F){
            computeLayout();
        }
        laidOut = true;

        //draw line
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset);
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));

        canvas.save();

        // Moves the origin to the first dot's center, so each dot is drawn at 0,0 and the canvas
        // then shifts by spacing.
        canvas.translate(radius + inset, radius + inset);
        canvas.drawLine(0, 0, trackLength, 0, paint);

        for(int i = 0; i < dotCount; i++){
            paint.setStyle(Paint.Style.FILL);

            if(i < activeIndex){
                paint.setColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));
            }
            else {
                paint.setColor(inactiveColor);
            }
            if(i != activeIndex) canvas.drawCircle(0, 0, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));

            if(i == activeIndex) canvas.drawLine(-radius, 0, radius, 0, paint);
            canvas.drawCircle(0, 0, radius, paint);


            canvas.translate(spacing, 0);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Only the first size change forces a redraw here.
        if(!laidOut){
            laidOut = true;
            invalidate();
        }
    }

}
