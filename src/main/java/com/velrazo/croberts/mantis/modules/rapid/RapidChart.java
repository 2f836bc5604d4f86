/*
 * Plots a series of TracePoint offsets over time as a coloured line, with per-second labels, stop
 * dots and a marker. Points come in through setPoints, addPoint or appendPoint, which also widen
 * the curve box on Y. onTick turns them into screen-space displayPoints and splits them into
 * ColoredPath segments wherever the colour changes, then requests a redraw. onDraw reads only
 * those cached lists, so onTick must run after the points change before the line updates. Time
 * assumes 400 samples per second. HoldAnalysisController supplies the hold time in live mode and
 * the selected index otherwise.
 */
package com.velrazo.croberts.mantis.modules.rapid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.hold.HoldAnalysisController;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import app.util.Utilities;

import java.util.ArrayList;

import ui.board.BaseScalableView;

public class RapidChart extends BaseScalableView {

    private String tag = "HoldVibrationView";

    /**
     * Visible time span in seconds. onTick sets pixelsPerUnit to viewWidth / spacing, so 1.5 s
     * fill the width of the view.
     */
    private float spacing = 1.5f; // seconds
    /**
     * Pixels per second of data. The initial 1000 is replaced by the first onTick that runs with
     * points present.
     */
    private float pixelsPerUnit = 1000; // pixels per time unit

    public ArrayList<TracePoint> points = new ArrayList<>();
    /**
     * Screen-space copies of points, rebuilt by each onTick and read by onDraw for stops, the red
     * X and the marker.
     */
    private ArrayList<TracePoint> displayPoints = new ArrayList<>();
    public ArrayList<ColoredPath> segments = new ArrayList<>();
    /**
     * Y extent of the offsets, which scaleWithMargin turns into the vertical scale shared by
     * onTick and onDraw.
     */
    public BoundingBox curve = new BoundingBox();


    /**
     * When true, only the last 1200 samples (3 s at 400 per second) are charted, and the marker
     * follows the newest point.
     */
    public boolean live = false;





    public RapidChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawMarker(Canvas canvas, Point2 point, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utilities.dpToPx(2));

        // The marker is a 10dp circle plus a cross whose arms reach markerRadius / 4 = 2.5dp on
        // each side of the point.
        float markerRadius = Utilities.dpToPx(10);

        // Draw Cross
        float x = point.x;
        float y = point.y;
        float prop = 4f;
        float lineLen = markerRadius / prop;

        ColoredPath lineX = new ColoredPath(color);
        lineX.addPoint(new Point2(x - lineLen, y));
        lineX.addPoint(new Point2(x + lineLen, y));
        lineX.alpha = 125;

        ColoredPath lineY = new ColoredPath(color);
        lineY.addPoint(new Point2(x, y - lineLen));
        lineY.addPoint(new Point2(x, y + lineLen));
        lineY.alpha = 125;

        lineX.draw(canvas, paint, getResources());
        lineY.draw(canvas, paint, getResources());

        // The circle's colour is set on the paint directly, at roughly half opacity (125 of 255).
        paint.setColor(ContextCompat.getColor(getContext(), color));
        paint.setAlpha(125);
        canvas.drawCircle(point.x, point.y, markerRadius, paint);

    }

    @Override
    public void onTick() {

        if (points.size() == 0) {
            return;
        }

        // We compress the time scale...
        pixelsPerUnit = viewWidth / spacing;
        float displayPPU = pixelsPerUnit / 400; // pixels per my time unit

        float curveScale = scaleWithMargin(curve, 0f);

        segments.clear();
        displayPoints.clear();

        ColoredPath path = null;

        int startingIndex = 0;
        if (live) {
            // For traces shorter than 1200 samples this goes negative, and the next line clamps it
            // to 0.
            startingIndex = points.size() -1200;
        }
        if (startingIndex < 0) { startingIndex = 0; }

        // Drop points near beginning
        for (int i=startingIndex; i<points.size(); i++) {
            TracePoint point = points.get(i);

            float yMultiplier = -1;

            // x comes from the absolute sample index i, not from i - startingIndex. y is negated
            // so that larger offsets plot upward once onDraw moves the origin to the bottom edge.
            TracePoint displayPoint = new TracePoint(i * displayPPU, point.offset * yMultiplier * curveScale);
            displayPoint.colorOverride = point.colorOverride;
            displayPoint.color = point.color;
            displayPoints.add(displayPoint);

            // On a colour change, the new point is added to the old path before that path is
            // closed, so neighbouring segments share a point and the line has no gap. For example,
            // colours A, A, B give the segments [p0, p1, p2] and [p2].
            if (path == null) {
                path = new ColoredPath(point.color);
            } else {
                if (path.color != point.color) {
                    path.addPoint(displayPoint);
                    segments.add(path);
                    path = new ColoredPath(point.color);
                }
            }
            path.addPoint(displayPoint);
        }
        // Appends the path still open after the loop, so the last run of colour is kept.
        if (path != null) {
            segments.add(path);
        }
        invalidate();
    }

    @Override
    protected void invalidateContent() {

    }

    public void addPoint(TracePoint point) {
        appendPoint(point, false);
    }

    public void appendPoint(TracePoint point, boolean live) {
        // The live flag follows the most recent append, so a single non-live add switches the
        // chart out of live mode.
        this.live = live;

        points.add(point);

        // Only Y is widened here; the X extent stays as setPoints left it.
        curve.includeY(point.offset);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division, so 850 samples give 850 / 400 + 1 = 3 labels.
        int numSeconds = (points.size() / 400) + 1;

        if (live) {
            // Live mode labels whole seconds of hold time instead. The cast truncates, so 2.7 s
            // gives 2 labels.
            float holdTime = (int)HoldAnalysisController.getInstance().getHoldTime();
            numSeconds = (int)holdTime;
        }

        // displayPPU * 400 equals pixelsPerUnit, the width of one second, which spaces the labels
        // and ticks.
        float displayPPU = pixelsPerUnit / 400; // pixels per drawn time unit


        // Zero line
        paint.setStrokeWidth( Utilities.dpToPx(1) );
        // Baseline along the bottom edge. It is drawn before save and translate, so horizontal
        // scrolling does not move it.
        ColoredPath zero = new ColoredPath(R.color.cellGray);
        zero.addPoint(new Point2(0,viewHeight));
        zero.addPoint(new Point2(viewWidth,viewHeight));
        paint.setColor(getResources().getColor(zero.color));
        canvas.drawPath(zero.getPath(), paint);

        canvas.save();

        canvas.translate(this.offsetX, 0f);

        float curveScale = scaleWithMargin(curve, 0f);

        // Draw a label and tick for each second
        float redStart = viewHeight - (0.125f * curveScale);
        for (int i=1; i<=numSeconds; i++) {
            String label = Utilities.integerFormat.format(i) + "s";
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(Utilities.dpToPx(12));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
            paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));

            // Label i is centred at (i - 0.5) seconds and its tick sits at i seconds. At 400 px
            // per second, 1s is drawn at x = 200 and its tick at x = 400.
            canvas.drawText(label, ((i-1) * displayPPU * 400) + (displayPPU * 400 * 0.5f), Utilities.dpToPx(10) , paint);

            float x = (i * displayPPU * 400);

            ColoredPath line = new ColoredPath(R.color.whiteSlight);
            line.addPoint(new Point2(x, 0));
            line.addPoint(new Point2(x, Utilities.dpToPx(10)));


            paint.setStyle(Paint.Style.STROKE);
            line.draw(canvas, paint, getResources());
        }

        // Moves the origin to the bottom edge, so the negated offsets from onTick rise upward from
        // there.
        canvas.translate(0, viewHeight);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke * 1f);

        if (displayPoints.size() > 0) {
            // Draw stops first
            for (TracePoint point : displayPoints) {
                if (point.colorOverride != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor( ContextCompat.getColor(getContext(), point.colorOverride) );
                    canvas.drawCircle(point.x, point.y, Utilities.dpToPx(4), paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            Point2 last = displayPoints.get(displayPoints.size() - 1);
            // A yellow final point gets the red X bitmap, 14dp square and centred on the point.
            if (last.color == R.color.heat_yellow) {
                float m = Utilities.dpToPx(14);
                RectF rect = new RectF(last.x - (m/2), last.y - (m/2), last.x + (m/2), last.y + (m/2));
                canvas.drawBitmap(redXBitmap, null, rect, paint);
            }
        }

        for (ColoredPath segment : segments) {
            paint.setColor(ContextCompat.getColor(getContext(), segment.color));
            canvas.drawPath(segment.getPath(), paint);
        }


        // Draw the selection
        if (live && displayPoints.size() > 0) {
            Point2 point = displayPoints.get(displayPoints.size() - 1);

            int color = R.color.heat_green;

            // Are we in the red?
            if (point.y < -redStart ) {
                color = R.color.heat_yellow;
            }

            drawMarker(canvas, point, color);
        } else {
            Integer index = HoldAnalysisController.getInstance().getSelectedIndex();
            if (index != null && index < displayPoints.size()) {
                Point2 point = displayPoints.get(index);
                int color = R.color.heat_green;

                // Are we in the red?
                if (point.y < -redStart ) {
                    color = R.color.heat_yellow;
                }
                drawMarker(canvas, point, color);
            }
        }

        // Undoes both translates, the horizontal scroll and the move to the bottom edge.
        canvas.restore();
    }

    public void setHighlight(Integer highlight) {
        // The highlight value is not stored. Any non-null value only triggers a rebuild in live
        // mode, or a plain redraw otherwise.
        if (highlight == null) { return; }
        if (live) {
            onTick();
        } else {
            invalidate();
        }
    }

    public void setPoints(ArrayList<TracePoint> someRecoilTimes) {
        points.clear();
        // The curve always includes Y = 0 and Y = 0.5, so flat traces keep at least that range;
        // the tiny positive X gives the box some X extent.
        curve.reset();
        curve.includeX(0.000001f);
        curve.includeY(0);
        curve.includeY(.5f); // Range for display
        minScale = 0.05f; // 5% range
        for (int i=0; i<someRecoilTimes.size(); i++) {
            TracePoint point = someRecoilTimes.get(i);
            addPoint(point);
        }
    }

    public void setProgress(float progress) {
        // Float division here, unlike the integer count in onDraw.
        float numSeconds = (points.size() / 400f);

        if (live) {
            float holdTime = (int)HoldAnalysisController.getInstance().getHoldTime();
            numSeconds = holdTime;
        }

        // For example, 3 s at 400 px/s makes 1200 px in a 600 px view. Progress 1 gives offsetX =
        // -(600 + 200) + 100 = -700, and progress 0 gives +100.
        float timeWidth = (numSeconds * pixelsPerUnit);
        if (timeWidth > viewWidth) {
            offsetX = -(timeWidth - viewWidth + pixelsPerUnit * 0.5f) * progress + (pixelsPerUnit * 0.25f);
        } else {
            offsetX = 0;
        }

        invalidate();
    }
}
