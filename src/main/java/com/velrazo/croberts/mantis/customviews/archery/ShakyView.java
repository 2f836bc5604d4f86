/*
 * Shows hand shake near the pin as two strip charts. loadBasePoints takes up to 30 points of the
 * controller's current end that come before the pin and stores each as a delta from its
 * predecessor. onTick scales the deltas: the violet line plots x deltas down the view and the
 * green line plots y deltas across it. onDraw draws a crosshair and shifts each line onto its
 * center axis.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import archery2.ArcheryController;
import archery2.ArcheryShot;

import ui.board.BaseScalableView;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

public class ShakyView extends BaseScalableView {
    private String logTag = "ShakyView";

    /**
     * Holds per-step deltas, not positions; null entries are skipped by onTick.
     */
    public ArrayList basePoints = new ArrayList();

    public ColoredPath violetLine = new ColoredPath(R.color.violet);
    public ColoredPath greenLine = new ColoredPath(R.color.green);

    /**
     * Its extent drives the scale through scaleWithMargin; each load applies addCoordinates(0.25,
     * 0.25) to it, and it is not reset in this class.
     */
    public BoundingBox shakePath = new BoundingBox();

    public ShakyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void invalidateContent() {}

    @Override
    public void onTick() {
        this.violetLine = new ColoredPath(R.color.violet);
        this.greenLine = new ColoredPath(R.color.green);

        // One step per delta: e.g. width 300 with 30 deltas gives 10 px per step; the violet line
        // uses this spacing vertically too. With no deltas the loop never runs.
        float cellDimensions = viewWidth / (float) basePoints.size();

        float scaler = scaleWithMargin(shakePath, 0f);

        Point2 lastPoint = null;

        for (int i = 0; i < basePoints.size(); i++) {
            Point2 p = (Point2) basePoints.get(i);

            if (p != null) {
                float x = p.x * scaler;
                violetLine.addPoint(new Point2(x, violetLine.points.size() * cellDimensions));

                float y = p.y * scaler;
                greenLine.addPoint(new Point2(greenLine.points.size() * cellDimensions, y));
            }

            lastPoint = p;
        }

        invalidate();
    }

    public void loadBasePoints() {
        // Without a pin the previous points are kept.
        if (!ArcheryController.getInstance().hasPin()) {
            DebugLog.logInfo(logTag, "Not Animating");
            return;
        }

        ArcheryShot shot = ArcheryController.getInstance().getCurrentEnd();
        ArrayList pts = null;
        if (shot != null) {
            pts = shot.points;
        }

        if (pts == null || pts.size() == 0) {
            return;
        }

        // With pin 50 and 100 points, indices 20 to 49 give 30 deltas. Near the start, e.g. pin
        // 10, the reference falls back to the first point, so its delta is zero.
        int limit = 30;
        int index = ArcheryController.getInstance().getPin();
        int startIndex = index - limit;
        int endIndex = index;

        if (endIndex >= pts.size()) {
            endIndex = pts.size() - 1;
            startIndex = endIndex - limit;
        }

        basePoints.clear();

        // minScale is set before scaling, and shakePath gets its margin coordinates ahead of
        // onTick.
        minScale = 0.3f;
        shakePath.addCoordinates(0.25f, 0.25f);

        // Movements are stored relative to the previous point.
        Point2 lastPoint = null;

        if (startIndex - 1 >= 0 && startIndex - 1 < pts.size()) {
            lastPoint = (Point2) pts.get(startIndex - 1);
        }
        else if (startIndex >= 0 && startIndex < pts.size()) {
            lastPoint = (Point2) pts.get(startIndex);
        }
        else {
            lastPoint = (Point2) pts.get(0);
        }

        for (int i = startIndex; i < endIndex; i++) {
            if (i >= 0 && i < pts.size()) {
                TracePoint p = (TracePoint) pts.get(i);
                float x = p.x - lastPoint.x;
                float y = p.y - lastPoint.y;

                lastPoint = p;

                basePoints.add(new Point2(x, y));
            }
        }

        DebugLog.logInfo(logTag, "base_points: " + basePoints.size());

        onTick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ColoredPath crossHairH = new ColoredPath(R.color.cellGray);
        ColoredPath crossHairV = new ColoredPath(R.color.cellGray);
        crossHairH.addPoint(new Point2(0, viewHeight / 2));
        crossHairH.addPoint(new Point2(viewWidth, viewHeight / 2));
        crossHairV.addPoint(new Point2(viewWidth / 2, 0));
        crossHairV.addPoint(new Point2(viewWidth / 2, viewHeight));

        paint.setStrokeWidth(Utilities.dpToPx(1f));
        paint.setColor(getResources().getColor(crossHairH.color));
        canvas.drawPath(crossHairH.getPath(), paint);
        canvas.drawPath(crossHairV.getPath(), paint);

        paint.setStrokeWidth(thinStroke * 1.75f);

        canvas.save();
        paint.setColor(getResources().getColor(violetLine.color));
        // The violet line's zero sits on the vertical crosshair, and the green line's zero on the
        // horizontal one.
        canvas.translate(viewWidth / 2, 0);
        canvas.drawPath(violetLine.getPath(), paint);
        canvas.restore();

        canvas.save();
        paint.setColor(getResources().getColor(greenLine.color));
        canvas.translate(0, viewHeight / 2);
        canvas.drawPath(greenLine.getPath(), paint);
        canvas.restore();
    }
}
