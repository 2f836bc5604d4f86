/*
 * Draws a ShotTrace as coloured dots and paths around a crosshair on its last point, and can
 * replay it as a highlight window that slides along the trace. onTick fits the view to the trace,
 * or to tracePath while a highlight is shown, then writes centre, origin and scale into the trace
 * and rebuilds its path segments. When ShotController reports a step, onTick also fades the view
 * in and starts the highlighter. The highlighter is a Handler loop: each run advances
 * highlightIndex, re-runs onTick, and stops once the index passes the last point. Because
 * drawWindow fills tracePath during onDraw, each onTick fits to the window from the previous draw.
 */
package com.velrazo.croberts.mantis.modules.rapid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

import rapid.ShotController;
import rapid.ShotTrace;

import ui.board.BaseScalableView;

public class RapidView extends BaseScalableView {

    private String tag = "RapidView";
    private ShotTrace trace = new ShotTrace(null);

    /**
     * Bounds of the newest points in the window. drawWindow fills it, and onTick uses it as the
     * fit box while a highlight is shown.
     */
    private BoundingBox tracePath = new BoundingBox();
    private long highlightDelayMs = 40;

    public Handler handler = null;
    public boolean highlighting = false;
    /**
     * Null or 0 means no highlight (see hasHighlight). It grows by highlightStep on each scheduled
     * run.
     */
    public Integer highlightIndex = null;
    public int highlightStep = 2;
    public int highlightWindow = 200;

    /**
     * Set when a step starts the highlighter and cleared by stopHighlight. It decides which point
     * drawWindow pads into tracePath.
     */
    private boolean animationDone = false;

    public RapidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawWindow(Canvas canvas) {
        // For example, highlightIndex 250 with a window of 200 and a start index of 30 gives the
        // range [50, 250).
        int windowStart = highlightIndex - highlightWindow;
        if (windowStart < trace.getStartIndex()) {
            windowStart = trace.getStartIndex();
        }

        int windowEnd = highlightIndex;
        // Past the end, the window is pinned to the last 200 points and may start below
        // getStartIndex. The i >= 0 check in the loop skips any negative indices.
        if (windowEnd >= trace.points.size()) {
            windowEnd = trace.points.size() - 1;
            windowStart = windowEnd - highlightWindow;
        }

        paint.setAlpha( 255 );
        paint.setStyle( Paint.Style.FILL );
        tracePath.reset();

        for (int i=windowStart; i<windowEnd; i++) {
            if (i>=0 && i < trace.points.size()) {
                TracePoint point = trace.points.get(i);
                paint.setColor(ContextCompat.getColor(getContext(), point.color));
                // Only the last 19 points of the window feed tracePath, so the zoom follows the
                // newest part of the window.
                if (i > windowEnd - 20) {
                    tracePath.addCoordinates(point.x, point.y);
                }
                canvas.drawCircle(point.getOrigin().x, point.getOrigin().y, thickStroke, paint);
            }
        }

        // Also show the last meaningful shot
        if (animationDone) {
            TracePoint point = trace.points.get(windowEnd);
            tracePath.includeX(point.x + ShotController.shotRadius);
            tracePath.includeX(point.x - ShotController.shotRadius);
            tracePath.includeY(point.y + ShotController.shotRadius);
            tracePath.includeY(point.y - ShotController.shotRadius);

        } else {
            TracePoint point = trace.points.get(trace.points.size()-1);
            tracePath.includeX(point.x + ShotController.shotRadius);
            tracePath.includeX(point.x - ShotController.shotRadius);
            tracePath.includeY(point.y + ShotController.shotRadius);
            tracePath.includeY(point.y - ShotController.shotRadius);
        }

    }

    private void drawTrace(Canvas canvas) {
        // Draws the points in order and stops after the first hidden one, so no later point is
        // drawn. Points with a colour override get dots three times the size.
        for (int i=0; i<trace.points.size(); i++) {
            TracePoint point = (TracePoint)trace.points.get(i);
            paint.setStyle( Paint.Style.FILL );
            float strokeWidth = thickStroke;
            if (point.colorOverride != null) {
                strokeWidth *= 3f;
                paint.setColor(getResources().getColor(point.colorOverride));
            } else {
                paint.setColor(getResources().getColor(point.color));
            }
            canvas.drawCircle(point.getOrigin().x, point.getOrigin().y, strokeWidth, paint);

            if (point.isHidden) {
                break;
            }
        }
    }

    @Override
    public void onTick() {
        // An unsized view or an empty trace skips fitting and only requests a redraw.
        if (viewWidth == 0 && viewHeight == 0) { invalidate(); return; }
        if (trace.bounds.isEmpty()) { invalidate(); return; }

        BoundingBox traceBounds = trace.transform;
        // While a highlight is shown and tracePath has content, the fit box is the window rather
        // than the whole trace, which zooms in on it.
        if (hasHighlight()) {
            if (!tracePath.isEmpty()) {
                traceBounds = tracePath;
            }
        }
        float centerX = viewWidth / 2f + offsetX;
        float centerY = viewHeight / 2f + offsetY;

        baseScale = defaultScale(traceBounds);
        // Half of getSumX and getSumY is taken as the trace-space centre that is placed at the
        // view centre (originX, originY), shifted by any offsets.
        trace.centerX = traceBounds.getSumX() / 2f;
        trace.centerY = traceBounds.getSumY() / 2f;
        trace.originX = centerX;
        trace.originY = centerY;
        trace.scaleX = trace.scaleY = baseScale;

        // Runs after the centre, origin and scale fields are set, so the segments are built with
        // the new fit.
        trace.buildPathSegments();

        // stepped is a one-shot flag. Clearing it here means the fade-in and the highlighter start
        // once per step.
        if (ShotController.getInstance().stepped) {
            AlphaAnimation anim = new AlphaAnimation(0.0f , 1.0f ) ;
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(750);
            startAnimation(anim);
            ShotController.getInstance().stepped = false;
            animationDone = true;

            // Kick off the highlighter
            startHighlight();

        } else {
            invalidate();
        }

        invalidate();
    }

    @Override
    protected void invalidateContent() {
        // Stopping first clears highlightIndex and tracePath, so the onTick that follows fits to
        // the whole trace.
        stopHighlight();
        onTick();
    }

    public void scheduleHighlight() {

        // Without a handler, that is before startHighlight or after stopHighlight, no further run
        // is queued.
        if (handler == null) { return; }

        // Advances the highlight and reschedules itself
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (highlightIndex == null) {
                    highlightIndex = 0;
                }
                int start = Math.max(trace.getRecoilIndex() - 10, 0);
                // Goes from null to 0 and then to 2 before the first onTick. With 100 points and a
                // step of 2, the loop ends after 50 runs, about 2 s at 40 ms each.
                highlightIndex += highlightStep;
                DebugLog.logInfo(tag, "HIGHLIGHT: " + highlightIndex);

                if (highlighting) {
                    // We must preform the animation so there's movement
                    onTick();
                    // When stopHighlight runs here it nulls handler, so the scheduleHighlight call
                    // below returns and the loop ends.
                    if (isHighlightAtEnd()) {
                        stopHighlight();
                    }
                }

                scheduleHighlight();
            }
        }, highlightDelayMs);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        if (viewHeight == 0 && viewWidth == 0) {
            DebugLog.logInfo(tag, "Not sized to draw yet...");
            return;
        }

        hasDrawn = true;

        if (trace.bounds.isEmpty()) {
            DebugLog.logInfo(tag, "DRAW AN EMPTY TRACE");
            return;
        }

        // Also set the "selected"
        ArrayList<TracePoint> points = trace.points;
        // The crosshair is centred on the last trace point, with rings sized by baseScale.
        selectedPoint = points.get(points.size()-1).getOrigin();
        drawCrosshair(canvas, selectedPoint, baseScale);

        TracePoint lastPoint = null;
        if (trace.points.size() > 0) {
            lastPoint = points.get(points.size()-1);
        }

        // Draw the paths
        paint.setStyle( Paint.Style.STROKE );

        // Full paths are drawn only without a highlight; during replay the window dots take their
        // place.
        if (!hasHighlight()) {
            for (ColoredPath segment : trace.paths) {
                segment.draw(canvas, paint, getResources());
            }
        }

        // While scrolling, the dots and the cursor bitmap are skipped.
        if (!isScrolling) {

            if (hasHighlight()) {
                drawWindow(canvas);
            } else {
                drawTrace(canvas);
            }

            // Draw the recent cursor
            if (lastPoint != null) {
                paint.setAlpha( 255 );
                Point2 point = lastPoint.getOrigin();
                float m = Utilities.dpToPx(10);
                RectF rect = new RectF(point.x - (m/2), point.y - (m/2), point.x + (m/2), point.y + (m/2));
                // A gray X bitmap, 10dp square, marks the most recent point.
                canvas.drawBitmap(grayXBitmap, null, rect, paint);
            }
        }
    }


    public void drawCrosshair(Canvas canvas, Point2 point, double spotsize) {
        paint.setStyle(Paint.Style.STROKE);

        if (AppSettings.getInstance().isLightTheme()) {
            paint.setColor(Color.parseColor("#aaaaaa"));
        } else {
            paint.setColor(Color.parseColor("#666666"));
        }

        paint.setStrokeWidth(Utilities.dpToPx(1));
        canvas.drawLine(0, point.y, viewWidth, point.y, paint);
        canvas.drawLine(point.x, 0, point.x, viewHeight, paint);

        if (spotsize > 0.0) {
            // Draw this in red
            paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));

            for (int i=0; i<9; i++) {
                // Nine rings run from spotsize/16 out to 17/16 × spotsize and fade outward.
                // Dark-theme alpha (9-i)*245/10 goes from 220 down to 24; light-theme alpha
                // (9-i)*115/10 goes from 103 down to 11.
                float r = (i/8f + 0.0625f)*(float)spotsize;

                if (AppSettings.getInstance().isLightTheme()) {
                    paint.setAlpha( ((9-i) * 115) / 10 );
                } else {
                    paint.setAlpha( ((9-i) * 245) / 10);
                }

                canvas.drawCircle(point.x, point.y, r, paint);
            }
            paint.setAlpha(255);
        }
    }

    public boolean isHighlightAtEnd() {
        // True once the index reaches the point count, which ends the replay loop.
        if (highlightIndex != null && highlightIndex >= trace.points.size()) {
            return true;
        }
        return false;
    }

    public void setTrace(ShotTrace trace) {
        // Refits right away so that the new trace is framed on the next draw.
        this.trace = trace;
        onTick();
    }

    public boolean hasHighlight() {
        // Index 0 counts as no highlight, so the first visible window appears at index 2.
        if (highlightIndex != null && highlightIndex > 0) {
            return true;
        }
        return false;
    }

    public void startHighlight() {

        // Guards against a second start, which would queue a second self-rescheduling loop.
        if (highlighting) {
            return;
        }

        // Start the non-ending loop
        highlighting = true;

        resetTransform();

        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so startHighlight must run on a
            // thread that has one, such as the UI thread.
            handler = new Handler();
        }

        // Do it once
        scheduleHighlight();

    }

    public void stopHighlight() {
        if (!highlighting) {
            return;
        }
        // Resets the state that onTick and drawWindow read, so the next fit covers the whole trace
        // again.
        animationDone = false;
        highlighting = false;
        highlightIndex = null;
        tracePath.reset();

        // Clean up the handler
        if (handler != null) {
            // Passing null removes every pending callback and message, which drops the queued
            // highlight runnable.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
}
