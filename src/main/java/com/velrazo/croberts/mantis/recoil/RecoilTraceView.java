/*
 * Renders recoil traces on an AnimatedBoardView: the selected trace in its path colors over the
 * other traces of a RecoilAggregate in gray, plus a ring highlight and one optional guide line.
 * setTrace stores the trace and the aggregate and calls onTick, which gives every trace the same
 * center, origin and scale taken from the aggregate's graph box. onTick then calls mapToBoard on
 * each trace and merges the results into model.bounds. onDraw uses those mapped paths and bounds,
 * and invalidateContent reruns onTick so the mapping is redone before the view redraws. Until the
 * view has a size, onTick only invalidates and onDraw returns early.
 */
package com.velrazo.croberts.mantis.recoil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import app.shotgun2.BoundingBox;

import java.util.ArrayList;

import ui.board.AnimatedBoardView;
import recoil.RecoilAggregate;
import recoil.RecoilTrace;

import app.util.DebugLog;
import app.util.Utilities;

public class RecoilTraceView extends AnimatedBoardView {

    public RecoilTrace currentTrace;
    private String tag = "RecoilTraceView";

    /**
     * Its graph box sets the shared scale, and its bounds are rebuilt from the mapped traces on
     * each onTick.
     */
    public recoil.RecoilAggregate model = new recoil.RecoilAggregate();
    /**
     * Box used for scaling when there is no trace to show; it is filled once on the first such
     * tick and kept afterwards.
     */
    public BoundingBox pendingPath = new BoundingBox();
    /**
     * The three guide flags are checked in the order angle, horizontal, vertical, so only the
     * first one that is set gets drawn.
     */
    public boolean drawAngle = false;
    public boolean drawHorizontal = false;
    public boolean drawVertical = false;
    private DashPathEffect dashEffect;

    public RecoilTraceView(Context context, AttributeSet attrs){
        super(context, attrs);

        // Dashes 4px on and 12px off, applied to the guide line in the dark theme.
        dashEffect = new DashPathEffect(new float[]{4,12}, 0);
    }

    /**
     * Draws from the board center at record.angle, measured clockwise from straight up, with a
     * length of half the merged bounds' diagonal; an angle of 90 gives sin 1 and cos 0, so the
     * line points straight right.
     */
    public void drawAngleLine(Canvas canvas, Point2 boardCenterPoint){

        double userRadius = model.bounds.getDiagonalLength()/2.0;
        double radAngle = Math.toRadians(this.currentTrace.record.angle);
        double xCoord = Math.sin(radAngle) * userRadius + boardCenterPoint.x;
        // The y value is measured from the board center, with up being negative.
        double yCoord = boardCenterPoint.y - Math.cos(radAngle) * userRadius;

        canvas.drawLine(boardCenterPoint.x, boardCenterPoint.y, (float)xCoord, (float)yCoord, paint);
    }

    public void drawVerticalLine(Canvas canvas, Point2 boardLocation){

        if (currentTrace.bounds.isEmpty()) {
            return;
        }

        // Runs from the board center to minY of the current trace's mapped bounds, the topmost
        // point on screen.
        canvas.drawLine(boardLocation.x, boardLocation.y, boardLocation.x, currentTrace.bounds.minY, paint);
    }

    public void drawHorizontalLine(Canvas canvas) {
        if (currentTrace.bounds.isEmpty()) {
            return;
        }

        // Drawn at half of getSumY of the merged bounds, across the current trace's horizontal
        // extent.
        float boardCenterHeight = model.bounds.getSumY() / 2.0f;

        canvas.drawLine(currentTrace.bounds.minX, boardCenterHeight, currentTrace.bounds.maxX,
                boardCenterHeight, paint);
    }

    public void setTrace(RecoilTrace trace, RecoilAggregate model){
        super.showCells = false;
        currentTrace = trace;
        this.model = model;
        this.onTick();
    }

    @Override
    public void onTick(){
        if(viewWidth == 0 && viewHeight == 0){
            invalidate();
            return;
        }
        if(pendingPath.isEmpty()){

            // Seeded once so that defaultScale has a non-empty box to work from.
            pendingPath.expandBy(new Point2(0,0), .9375f);
        }
        if(currentTrace == null || currentTrace.graph.isEmpty()){
            baseScale = defaultScale(pendingPath);
            invalidate();
            return;
        }

        BoundingBox allTracesBox = model.graph;

        // The origin is the view center shifted by the panning offsets.
        float centerX = viewWidth / 2.0f + offsetX;
        float centerY = viewHeight / 2.0f + offsetY;
        baseScale = defaultScale(allTracesBox);

        if(allTracesBox.isEmpty()){
            invalidate();
            return;
        }

        // The bounds are cleared and then rebuilt from each newly mapped trace, so they always
        // match the current scale.
        model.bounds.reset();
        //normalize all traces with respect to each other, based on the model coords
        for(RecoilTrace t: (ArrayList<RecoilTrace>) model.traces){
            // Giving all traces the same center, origin and scale makes them overlay in one
            // coordinate frame.
            t.centerX = allTracesBox.getSumX() / 2.0f;
            t.centerY = allTracesBox.getSumY() / 2.0f;
            t.originX = centerX;
            t.originY = centerY;
            t.scaleY = t.scaleX = baseScale;
            t.mapToBoard();
            model.bounds.merge(t.bounds);
        }

        invalidate();
    }

    @Override
    protected void invalidateContent(){
        onTick();
    }

    @Override
    protected void onDraw(Canvas canvas){
        if(viewHeight == 0 && viewWidth == 0){
            DebugLog.logInfo(tag, "Not sized to draw yet...");
            return;
        }

        hasDrawn = true;
        //find the center of the board stencil
        Point2 boardCenterPoint = null;
        if(this.currentTrace != null && !this.currentTrace.points.isEmpty()){
            // The board center comes from the current trace's mapped origin when it has points;
            // otherwise it falls back to the offset view center.
            boardCenterPoint = currentTrace.createPoint().getOrigin();
        }

        if (boardCenterPoint == null){
            boardCenterPoint = new Point2(viewWidth / 2.0f + offsetX, viewHeight / 2.0f + offsetY);
        }

        // draw the internal grid
        drawGrid(canvas, boardCenterPoint);
        drawHighlight(canvas, boardCenterPoint);

        // The grid and highlight above are still drawn when there is no trace.
        if(currentTrace == null || currentTrace.graph.isEmpty()){
            DebugLog.logInfo(tag, "DRAW AN EMPTY TRACE");
            return;
        }

        // draw the recoil lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);

        boolean isLightTheme = AppSettings.getInstance().isLightTheme();

        //draw the gray shot lines
        for (RecoilTrace t: (ArrayList<RecoilTrace>) this.model.traces){
            // The current trace is skipped here so that it is drawn once, on top, in its own
            // colors.
            if (t.equals(this.currentTrace))
                continue;

            for (ColoredPath p: (ArrayList<ColoredPath>) t.paths){
                paint.setColor(getResources().getColor(isLightTheme ? R.color.cellGray40 : R.color.cellGray));
                canvas.drawPath(p.getPath(), paint);
            }
        }

        //draw the current trace's lines
        paint.setStrokeWidth(thinStroke * 1.5f);

        for (ColoredPath p : (ArrayList<ColoredPath>) this.currentTrace.paths){
            paint.setColor(getResources().getColor(p.color));
            canvas.drawPath(p.getPath(), paint);
        }

        // draw the black dots indicating the shot(s)
        paint.setStrokeWidth(thinStroke);
        // The dots are left out while the view is scrolling.
        if (!isScrolling) {
            drawAllDots(canvas, this.currentTrace);
        }

        paint.setStrokeWidth(Utilities.dpToPx(1));

        // The light theme uses a thicker solid line, while the dark theme uses a white dashed one.
        if (isLightTheme) {
            paint.setStrokeWidth(thinStroke * 1.5f);
            paint.setColor(getResources().getColor(R.color.hold_move));
        } else {
            paint.setColor(getResources().getColor(R.color.white));
            paint.setPathEffect(dashEffect);
        }

        if(this.drawAngle){
            drawAngleLine(canvas, boardCenterPoint);
        } else if(this.drawHorizontal){
            drawHorizontalLine(canvas);
        } else if(this.drawVertical){
            drawVerticalLine(canvas, boardCenterPoint);
        }

        // The Paint is shared, so the dash is cleared to keep it out of later drawing.
        paint.setPathEffect(null);
    }

    @Override
    public void drawHighlight(Canvas canvas, Point2 boardCenterPoint){
        paint.setStrokeWidth(Utilities.dpToPx(1.5f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.mantisRed));

        //draw bullseye highlight
        float width = .0625f;
        float alpha = .8f;
        // Draws ten rings with radii from 0.0625 to 1.1875 times baseScale in steps of 0.125, and
        // alpha falling from 0.8 (204) to 0.08 (20).
        for (int i=0; i < 10; i++)
        {
            paint.setAlpha((int)(255.0f * alpha));
            canvas.drawCircle(boardCenterPoint.x, boardCenterPoint.y, width * baseScale, paint);
            width += .125f;
            alpha = (float)(alpha - .08);
        }
        // Opacity goes back to full because later drawing shares this Paint.
        paint.setAlpha(255);
    }
}
