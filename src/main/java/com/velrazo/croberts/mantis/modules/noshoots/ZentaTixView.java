/*
 * Renders a ZentaTix through a scalable view and, once a result is set, outlines the view in a
 * colour that depends on it. The ZentaTix object does its own drawing: a mirrored view asks it for
 * the question, any other view asks it for the answers. onTick only requests a redraw. The result
 * border is drawn after the content, so it sits on top of it.
 */
package com.velrazo.croberts.mantis.modules.noshoots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.shotgun2.BoundingBox;

import app.util.DebugLog;
import app.util.Utilities;

import zentatix.ZentaTix;

import ui.board.BaseScalableView;

/**
 * Draws a ZentaTix into the view and, once a result is set, frames the whole view in green or red.
 */
public class ZentaTixView extends BaseScalableView {

    private String tag = "ZentaTixView";
    private ZentaTix zentaTix;

    private boolean drawAnswer = true;

    /**
     * Tri-state value: null draws no border, true draws a green frame and false draws a red one.
     */
    public Boolean result = null;
    public boolean mirrored = false;

    public ZentaTixView(Context context, AttributeSet attrs) {super(context, attrs);}

    @Override
    public void onTick() {
        invalidate();
    }

    @Override
    protected void invalidateContent() {

    }

    @Override
    protected void initView() {
        super.initView();
        // Set after the base initialization has run, so this value is the one left in place.
        locked = true;
    }

    public boolean getDrawAnswer() {
        return drawAnswer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no ZentaTix set, the view only logs, but the result border below can still be
        // drawn.
        if (zentaTix == null) {
            DebugLog.logDebug(tag, "onDraw but no_shoot not selected");
        } else {
            if (mirrored) {
                zentaTix.drawQuestion(this, canvas);
            } else {
                zentaTix.drawAnswers(this, canvas);
            }
        }

        if (result != null) {
            paint.setStrokeWidth(Utilities.dpToPx(2));
            paint.setStyle(Paint.Style.STROKE);
            if (result == true) {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_green));
            } else {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_red));
            }
            // The box spans (0,0) to (viewWidth, viewHeight), so the 2dp stroke traces the full
            // view edge, and part of the stroke falls outside the canvas.
            BoundingBox rectBox = new BoundingBox();
            rectBox.addCoordinates(0,0);
            rectBox.addCoordinates(viewWidth, viewHeight);
            RectF rect = rectBox.toRectF();
            // Guarded against a null rect from toRectF; in that case no frame is drawn.
            if (rect != null) {
                canvas.drawRect(rect, paint);
            }
        }
    }


    public void setDrawAnswer(boolean drawAnswer) {
        this.drawAnswer = drawAnswer;
    }

    public void setZentaTix(ZentaTix zentaTix) {
        this.zentaTix = zentaTix;
    }
}
