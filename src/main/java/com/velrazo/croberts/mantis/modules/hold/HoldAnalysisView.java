/*
 * Draws the controller's hold trace as a heat map: a faint disc for the average offset and nine
 * concentric rings at the view center, with the point trail over them. onTick adopts
 * HoldAnalysisController's trace as the model and fits its scale and centering to the trace's
 * bounds, or resets it when the bounds are empty. drawHeatTrail works in one of two modes. A
 * complete model shows its newest HoldTrace.sampleLimit points with a green crosshair. An
 * incomplete model with a selection shows the window ending at the selected index, and the
 * crosshair is colored by that window's spread. Each pass sets avgRatio, which the next onDraw
 * uses for the disc.
 */
package com.velrazo.croberts.mantis.modules.hold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.hold.HoldAnalysisController;
import app.hold.HoldTrace;
import ui.board.BaseScalableView;
import app.shotgun2.BoundingBox;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;
import app.training.Shot;
import app.util.DebugLog;
import app.util.Utilities;

public class HoldAnalysisView extends BaseScalableView {
    private String tag = "HoldAnalysisView";
    public HoldTrace model = new HoldTrace();

    public BoundingBox trail = new BoundingBox();
    private Float avgRatio = null;

    public HoldAnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawCrosshair(Canvas canvas, Point2 point, int colorRes) {
        float lineWidth = 2.0f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(lineWidth));
        // The radius is one sixteenth of baseScale, and each arm reaches a quarter of the radius
        // on either side. For example, baseScale 400 gives radius 25 and arms of 6.25 px each way.
        // Arms and circle use alpha 125 and the current stroke settings.
        float radius = baseScale * 0.0625f;
        float lineSize = radius * 0.25f;
        int a = 125;
        ColoredPath hz = new ColoredPath(colorRes);
        hz.addPoint(new Point2(point.x - lineSize, point.y));
        hz.addPoint(new Point2(point.x + lineSize, point.y));
        hz.alpha = a;
        ColoredPath vert = new ColoredPath(colorRes);
        vert.addPoint(new Point2(point.x, point.y - lineSize));
        vert.addPoint(new Point2(point.x, point.y + lineSize));
        vert.alpha = a;
        hz.draw(canvas, paint, getResources());
        vert.draw(canvas, paint, getResources());
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        paint.setAlpha(a);
        canvas.drawCircle(point.x, point.y, radius, paint);
    }

    private void drawHeatTrail(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        float avgR = 0;
        float avgP = 0;
        if (model.isComplete()) {
            int blueC = ContextCompat.getColor(getContext(), R.color.heat_blue);
            canvas.save();

            // The canvas is shifted so that the oldest of the newest sampleLimit points lands at
            // the view center plus the pan offset. With n points that is index n − sampleLimit,
            // floored at 0.
            int startIndex = 0;
            if (model.points.size() > 0) {
                startIndex = model.points.size() - HoldTrace.sampleLimit;
                if (startIndex < 0) {
                    startIndex = 0;
                }
                TracePoint p = (TracePoint) model.points.get(startIndex);
                canvas.translate(offsetX + viewWidth / 2.0f - p.getOrigin().x,
                        offsetY + viewHeight / 2.0f - p.getOrigin().y);

            }
            paint.setStyle(Paint.Style.FILL);
            int count = 0;
            TracePoint subj = null;
            // The walk runs from newest to oldest, skipping points exactly at (0,0), and stops
            // after sampleLimit kept points. The first point kept, the newest valid one, gets the
            // crosshair.
            for (int i = model.points.size() - 1; i >= 0; i--) {
                TracePoint p = (TracePoint) model.points.get(i);
                Point2 pp = p.getOrigin();
                if (pp.x == 0 && pp.y == 0) {
                    continue;
                }
                if (subj == null) {
                    subj = p;
                }
                float offset = p.offset;
                float sum = avgP + offset;
                avgP = sum;
                avgR++;
                paint.setColor(blueC);
                // The 59 highest indices are drawn opaque and older points at alpha 51.
                paint.setAlpha((i > model.points.size() - 60) ? 255 : 51);
                canvas.drawCircle(pp.x, pp.y, thickStroke, paint);
                count++;
                if (count >= HoldTrace.sampleLimit) {
                    break;
                }
            }
            if (subj != null) {
                drawCrosshair(canvas, subj.getOrigin(), R.color.heat_green);
                paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_green));
            }
            canvas.restore();
        } else if (HoldAnalysisController.getInstance().hasSelection()) {
            // The window ends at the selected index, clamped to the last point, and reaches back
            // maxSmoothingPoints, floored at 0. For example, with 500 points, a selection of 600
            // and a memory of 120, endIndex becomes 499 and startIndex 379.
            int memory = HoldTrace.maxSmoothingPoints;
            int endIndex = HoldAnalysisController.getInstance().getSelectedIndex();
            int startIndex = endIndex - memory;
            if (endIndex >= model.points.size()) {
                endIndex = model.points.size() - 1;
                startIndex = endIndex - memory;
            }

            if (startIndex < 0) {
                startIndex = 0;
            }

            TracePoint tz = (TracePoint) model.points.get(startIndex);
            TracePoint tn = (TracePoint) model.points.get(endIndex);

            BoundingBox box = new BoundingBox();
            canvas.save();
            Point2 p = tz.getOrigin();
            canvas.translate(offsetX + viewWidth / 2.0f - p.x,
                    offsetY + viewHeight / 2.0f - p.y);

            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            // A hidden selected point is marked with the red X bitmap, 14 dp wide and centered on
            // it, instead of a crosshair.
            if (tn.isHidden) {
                float radius = Utilities.dpToPx(14);
                p = tn.getOrigin();
                RectF rect = new RectF(p.x - radius / 2, p.y - radius / 2,
                        p.x + radius / 2, p.y + radius / 2);
                canvas.drawBitmap(redXBitmap, null, rect, paint);
            }
            // The loop stops before endIndex, so the selected point itself gets no dot. Each dot
            // takes its own point's color, at full alpha for the 59 points just before endIndex
            // and alpha 12 for older ones.
            for (int i = startIndex; i < endIndex; i++) {
                if (i < 0 || i >= model.points.size()) {
                    continue;
                }
                TracePoint t = (TracePoint) model.points.get(i);
                paint.setColor(ContextCompat.getColor(getContext(), t.color));
                if (i > endIndex - 60) {
                    paint.setAlpha(255);
                } else {
                    paint.setAlpha(12);
                }
                float offset = t.offset;
                float sum = avgP + offset;
                avgP = sum;
                avgR++;
                // Adds each point's raw x,y relative to the window's first point. The trail only
                // grows here; reset and updateFromAnalyzer clear it.
                trail.addCoordinates((tz.x - t.x) * -1, (tz.y - t.y) * -1);
                Point2 pt = t.getOrigin();
                canvas.drawCircle(pt.x, pt.y, thickStroke, paint);
                box.addPoint(pt);
            }
            // The crosshair color grades the window's spread, as its bounding-box diagonal divided
            // by baseScale. Below 0.125 it is green, otherwise yellow; a 40 px diagonal at
            // baseScale 400 gives 0.1, so green. No crosshair is drawn when the box has no
            // diagonal.
            if (!tn.isHidden) {
                paint.setStyle(Paint.Style.STROKE);
                Double diagonal = box.getDiagonalLength();
                if (diagonal != null) {
                    float length = diagonal.floatValue();
                    float ratio = length / baseScale;
                    if (ratio < 0.125f) {
                        drawCrosshair(canvas, tn.getOrigin(), R.color.heat_green);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_green));
                    } else {
                        drawCrosshair(canvas, tn.getOrigin(), R.color.heat_yellow);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_red));
                    }
                }
            }
            canvas.restore();
        }
        // avgR counts the summed points, so this is their mean offset. If neither branch ran, or
        // every point was skipped, this is 0/0 and avgRatio becomes NaN.
        avgRatio = avgP / avgR;
    }

    @Override
    public void onTick() {
        // The view always switches to the controller's current trace, replacing any model held
        // before. Empty bounds reset it instead of fitting a zero-size box.
        BoundingBox bb = HoldAnalysisController.getInstance().trace.getBounds();
        model = HoldAnalysisController.getInstance().trace;
        if (bb.isEmpty()) {
            model.reset();
        } else {
            minScale = 0.016666668f;
            baseScale = defaultScale(bb);
            // The model is centered on the middle of its bounds and placed at the view center plus
            // the pan offset, with one uniform scale on both axes.
            model.centerX = bb.getSumX() / 2.0f;
            model.centerY = bb.getSumY() / 2.0f;
            model.originX = offsetX + viewWidth / 2.0f;
            model.originY = offsetY + viewHeight / 2.0f;
            model.scaleX = baseScale;
            model.scaleY = baseScale;
            model.redraw();
        }
        invalidate();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The controller's selection is cleared along with the model, so both drawing modes start
        // over.
        HoldAnalysisController.getInstance().updateSelection(null, false);
        model.reset();
        invalidate();
    }

    @Override
    protected void invalidateContent() {
        // A complete model is not laid out again on invalidation, so a finished hold stays where
        // it is.
        if (!model.isComplete()) {
            onTick();
        }
    }

    public void drawRings(Canvas canvas, Point2 pos, double scale) {
        paint.setStyle(Paint.Style.STROKE);
        // Ring radii run from 0.0625 to 1.0625 times scale in steps of an eighth, drawn in red at
        // alpha 76. Alpha is set back to 255 afterwards for later drawing.
        int numRings = 9;
        float lineWidth = 2.0f;
        paint.setStrokeWidth(Utilities.dpToPx(lineWidth));
        for (int i = 0; i < numRings; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.heat_red));
            paint.setAlpha(76);
            float radius = 0.0625f + (i * 0.125f);
            canvas.drawCircle(pos.x, pos.y, (float) scale * radius, paint);
        }
        paint.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both dimensions are known. The disc and rings use a translation
        // to the view center that is restored before the heat trail applies its own.
        if (viewWidth == 0 || viewHeight == 0) {
            DebugLog.logInfo(tag, "Wait too draw...");
        } else {
            hasDrawn = true;
            if (model.points.size() > 0) {
                float oX = offsetX + viewWidth / 2.0f;
                float oY = offsetY + viewHeight / 2.0f;
                canvas.save();
                canvas.translate(oX, oY);

                // The disc radius is avgRatio scaled by baseScale, taken from the previous
                // drawHeatTrail pass.
                if (avgRatio != null) {
                    paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
                    int alpha = 25;
                    paint.setAlpha(alpha);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(0, 0, avgRatio * baseScale, paint);
                }
                drawRings(canvas, new Point2(0, 0), baseScale);
                canvas.restore();
                drawHeatTrail(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is also kept for the zero-size checks in onDraw.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Drops the drawn trail and its average, and leaves the live (complete) mode, so playback
     * draws the trace again from the selection.
     */
    public void reset() {
        model.complete = false;
        avgRatio = null;
        trail.reset();
        invalidate();
    }

    public void updateFromAnalyzer() {
        Integer selectedIndex = HoldAnalysisController.getInstance().getSelectedIndex();
        // With no selection, the average, the trail and the transform are dropped before
        // refitting; with a selection only onTick runs.
        if (selectedIndex == null) {
            avgRatio = null;
            trail.reset();
            resetTransform();
            onTick();
        } else {
            onTick();
        }
    }

    public void setShot(Shot shot) {
        // This clears the selection and the model, then loads the shot into the current model.
        // onTick then sets model to the controller's trace and refits it.
        onCleared();
        model.setShot(shot);
        onTick();
    }
}
