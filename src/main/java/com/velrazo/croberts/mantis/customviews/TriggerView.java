/*
 * Plots a chart of shots that grows horizontally. Each shot gets a dot for its score, and
 * consecutive dots are joined by a line with a dashed average line behind them. Below, each shot
 * also gets a bar rising from a baseline for its trigger pull and a bar hanging from it for its
 * hold movement. addPoint requests layout because onMeasure makes the view one bar wider per shot.
 * A touch highlights the bar under the finger, and releasing reports that bar's index to the
 * listener.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.training.Shot;

import app.scoring.Point2;

import app.util.ThemeViews;

import java.util.ArrayList;

public class TriggerView extends View {
    // ITEMS!
    public ArrayList points = new ArrayList();

    Paint linePaint;
    Paint fillPaint;

    float centerX;
    float centerY;
    float width;
    float height;
    /**
     * Set in onMeasure to one eighth of the offered width, truncated to whole pixels; shot i is
     * centered at barWidth * (i + 1).
     */
    private float barWidth; // horizontal spacing of one bar


    public interface OnPositionSelectedListener {
        void onPositionSelected(int index);
    }


    public OnPositionSelectedListener listener;
    /**
     * -1 means no bar is pressed, and onDraw then skips the highlight.
     */
    private int pressedIndex = -1;
    private int lineColor = Color.WHITE;


    public TriggerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initPaints();
    }

    /**
     * Maps a value in 0..range to a y that runs from typicalRange + graphBaseline at 0 up to
     * graphBaseline at range. For example, point 10, range 40, typicalRange 200 and baseline 50
     * give 200 - 50 + 50 = 200. Callers pass the score span as typicalRange and the top margin as
     * graphBaseline.
     */
    private float toY(float point, float range, float typicalRange,
                      float graphBaseline) {
        float typicalY = point / range * typicalRange;
        return typicalRange - typicalY + graphBaseline;
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint();
        // The tint is read once at construction, so later theme changes do not reach an existing
        // view.
        lineColor = ThemeViews.getThemeTintColor();
        fillPaint.setColor(lineColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void addPoint(Shot point) {
        this.points.add(point);
        // requestLayout is needed because the measured width depends on the number of points;
        // invalidate alone would redraw at the old width.
        requestLayout();
        invalidate();
    }

    /**
     * Resets the points to be plotted.
     */
    public void clear() {
        // Replaces the list instead of emptying it, so a list taken earlier through the public
        // field keeps its contents.
        points = new ArrayList();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With height 800: centerY is 400, typicalTop 50 and range 296.67. Dots therefore span y
        // 50 to 346.67, and graphBaseline is 800 - 50 - 148.33 = 601.67.
        float typicalTop = height / 16f;
        float range = (centerY - height / 15f) - typicalTop;

        Point2 typicalOrigin = new Point2(0, typicalTop);
        float graphBaseline = height - typicalOrigin.y - (range / 2f);

        if (points == null) return;

        //////////////////////////////////////////////////////////
        // Calculate average score and lowest score
        //////////////////////////////////////////////////////////

        double lp = 75;
        // The lowest score starts at 75, so lps is at most 70 even when every score is higher. For
        // example, scores 82 and 95 give lps 70 and a scaling span of 30.
        float sum = 0f;
        for(Shot sp : (ArrayList<Shot>) points) {
            if(sp.score < lp) {
                lp = sp.score;
            }
            sum += sp.score;
        }

        // An empty list gives NaN here, but the average is only drawn when there are at least two
        // points.
        float average = sum / points.size();

        // The cast applies to lp before the division. For example, 63.5 becomes 63, then 60, so
        // scores from 60 to 100 fill the dot area top to bottom.
        int lps = ((int) lp / 10) * 10; // round it down
        float largestPercent = 100 - lps;

        if(points == null) return;

        //////////////////////////////////////////////////////////
        // Plot average score line
        //////////////////////////////////////////////////////////

        if (points.size() > 1) {
            // Graph average
            float averageY = toY(average - lps, largestPercent, range, typicalOrigin.y);

            Paint dashedAveragePaint = new Paint();
            dashedAveragePaint.setColor(lineColor);
            dashedAveragePaint.setStyle(Paint.Style.STROKE);
            dashedAveragePaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0f));
            dashedAveragePaint.setStrokeWidth(4);
            // The line ends at (n + 0.5) * barWidth, the right edge of the last bar.
            canvas.drawLine(0f, averageY, 0f + points.size() * barWidth + barWidth / 2f, averageY, dashedAveragePaint);
        }

        //////////////////////////////////////////////////////////
        // Plot line connecting dots
        //////////////////////////////////////////////////////////

        if (points.size() > 1) {
            Path path = new Path();
            float y = toY(((Shot) points.get(0)).score - lps, largestPercent, range, typicalOrigin.y);
            // The first dot sits at x = barWidth, matching the dot positions drawn below.
            path.moveTo(0f + barWidth, y);

            for (int i = 1; i < points.size(); i++) {
                float py = toY(((Shot) points.get(i)).score - lps, largestPercent, range, typicalOrigin.y);

                path.lineTo(0f + barWidth * (i + 1), py);
            }

            // linePaint is shared with the dots and bars, so its style, color and width are set
            // again before each use.
            linePaint.setStrokeWidth(3);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(lineColor);
            canvas.drawPath(path, linePaint);
        }

        //////////////////////////////////////////////////////////
        // Plot dots
        //////////////////////////////////////////////////////////

        // Plot the points
        for (int i = 0; i < points.size(); i++) {
            Shot sp = (Shot) points.get(i);
            float scorePlotted = toY(sp.score - lps, largestPercent, range, typicalOrigin.y);
            float x = 0f + barWidth * (i + 1);

            // Each dot is a red fill followed by a 5 px outline in the line color.
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.RED);
            canvas.drawCircle(x, scorePlotted, 10, linePaint);

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(5);
            canvas.drawCircle(x, scorePlotted, 10, linePaint);
        }

        ////////////////////////////////////////////////////////////////
        // Draw trigger Pull/hold movement!
        ///////////////////////////////////////////////////////////////
        int triggerMoveColor = getResources().getColor(R.color.trigger_move);
        int holdMoveColor = getResources().getColor(R.color.hold_move);

        for(int i = 0; i < points.size(); i++) {
            Shot s = (Shot) points.get(i);

            // trigger
            float d2 = Math.min(s.triggerPull, 1.5000001f) / 1.5000001f;

            // Trigger pull is capped near 1.5 and scaled to 0..1, so a bar reaches at most half
            // the score span. For example, 0.75 gives about 0.5, so ph = range / 4.
            float ph = (d2 * range / 2);
            linePaint.setColor(triggerMoveColor);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect((i + 0.5f) * barWidth, graphBaseline - ph, (i + 1.5f) * barWidth, graphBaseline, linePaint);

            linePaint.setColor(lineColor);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect((i + 0.5f) * barWidth, graphBaseline - ph, (i + 1.5f) * barWidth, graphBaseline, linePaint);

            // hold movement
            float d = Math.min(s.triggerHold, 1.5000001f) / 1.5000001f;

            // Hold bars use the same cap but hang below the baseline; both bars share the column
            // (i + 0.5)..(i + 1.5) * barWidth, centered on the shot's dot.
            float hh = (d * range / 2);
            linePaint.setColor(holdMoveColor);
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawRect((i + 0.5f) * barWidth, graphBaseline + hh, (i + 1.5f) * barWidth, graphBaseline, linePaint);

            linePaint.setColor(lineColor);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect((i + 0.5f) * barWidth, graphBaseline + hh, (i + 1.5f) * barWidth, graphBaseline, linePaint);


        }

        ////////////////////////////////////////////////////////////////
        // Draw zero line!
        ////////////////////////////////////////////////////////////////

        canvas.drawLine(0, graphBaseline, points.size() * barWidth,
                graphBaseline, linePaint);

        ////////////////////////////////////////////////////////////////
        // Draw overlay if pressed!
        ////////////////////////////////////////////////////////////////

            if(pressedIndex >= 0) {

                // With MIRROR tiling the white tint rises from transparent at the top to its peak
                // at mid-height and fades again toward the bottom.
                fillPaint.setShader(new LinearGradient(0f, 0f, 0f, height / 2f, Color.parseColor("#00FFFFFF"), Color.parseColor("#66FFFFFF"), Shader.TileMode.MIRROR));

                // The highlight covers the pressed bar's whole column, top to bottom.
                canvas.drawRect((pressedIndex + 0.5f) * barWidth, 0, (pressedIndex + 1.5f) * barWidth, height, fillPaint);
            }



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        centerX = w / 2;
        centerY = h / 2;
        width = w;
        height = h;
        // For example, w = 800 gives barWidth 100, and five shots give a measured width of 100 * 7
        // = 700, one spare bar on each side.
        barWidth = (int) (w / 8);

        setMeasuredDimension(((int) barWidth) * (points.size() + 2), h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //////////////////////////////////////////////////////////////////
        // Track the pressed bar and report it to the listener on release.
        //////////////////////////////////////////////////////////////

        int action = event.getActionMasked();

        float x = event.getX();

        if(action == MotionEvent.ACTION_DOWN) {
            // Subtracting 0.5 aligns the index with the columns: x 250 with barWidth 100 gives 2,
            // whose column spans 250–350. Truncation toward zero also maps x below half a bar to
            // 0.
            pressedIndex = (int) (x / barWidth - 0.5);
            // A press past the last bar resets to -1 and returns without redrawing.
            if(pressedIndex >= points.size()) {
                pressedIndex = -1;
                return true;
            }

        }

        if(action == MotionEvent.ACTION_CANCEL) {
            pressedIndex = -1;
        }
        else if(action == MotionEvent.ACTION_UP) {
            // The listener is called without a null check, so it must be set before touches
            // arrive; it may receive -1 after a press that landed past the last bar.
            listener.onPositionSelected(pressedIndex);
            pressedIndex = -1;
        }

        // Redrawing after every event makes the highlight appear on press and vanish after release
        // or cancel.
        invalidate();

        return true;
    }
}
