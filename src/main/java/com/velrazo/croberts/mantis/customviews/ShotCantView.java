/*
 * Draws a dial for the cant of a set of shots, taking each shot's first absoluteRollSamples value
 * as its cant. setShots scans the list for the sum, minimum and maximum, builds markers and
 * display strings, and requests a redraw; setSelected replaces only the selected marker. onDraw
 * draws a fixed horizontal spine and reticle, shades a wedge across the min-max range, then draws
 * the average and selected hands rotated by the negated roll. onSizeChanged records the view size,
 * and nothing is drawn until a size is known.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.training.Shot;
import app.util.DebugLog;
import app.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Compass-like graphic showing absolute roll/cant of the selected shot, as well as the average and min/max range
 */
public class ShotCantView extends View {

    private String logTag = "ShotCantView";

    /**
     * One paint is shared by every draw step, so each step sets its own style, width, colour and
     * alpha.
     */
    protected Paint paint = null;

    public int sizeLimit = 100;

    private ArrayList shots;

    private DecimalFormat degreeFormat = new DecimalFormat("#0.0");

    protected int viewWidth;
    protected int viewHeight;
    protected boolean hasDrawn = false;

    /**
     * initPaint replaces this with 4dp in pixels; the spine and hands use halves and quarters of
     * it.
     */
    protected float strokeWidth = 4.0f;

    private Shot selectedShot = null;
    /**
     * Stored negated for display; it keeps its last value when a setShots call finds fewer than
     * two shots with samples, while averageText is cleared.
     */
    public float averageCant = 0.0f;

    public String averageText = "";
    public String selectedText = "";

    private CantMarker selectedMark = null;
    private CantMarker averageMark = null;

    private CantMarker minMark = null;
    private CantMarker maxMark = null;

    /**
     * The labels "selected" and "average" pick the hand style in onDraw; the min and max markers
     * feed only the range wedge.
     */
    private class CantMarker {

        public String label;
        public float value;

        public CantMarker(String label, float value) {
            this.label = label;
            this.value = value;
        }
    }

    public ShotCantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shots = new ArrayList<>();
        initPaint();
    }

    protected void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = Utilities.dpToPxInt(4.0f);
    }

    public void setShots(ArrayList theShots, Shot selected) {

        // The caller's list object is kept as given, not copied.
        shots = theShots;

        selectedShot = selected;

        selectedMark = null;
        averageMark = null;
        minMark = null;
        maxMark = null;
        selectedText = "";
        averageText = "";

        DebugLog.logInfo(logTag,"num of shots: " + shots.size());

        float sum = 0.0f;

        // Only shots with at least one roll sample are counted; the others add nothing to the sum,
        // minimum or maximum.
        float count = 0;

        Float minValue = null;
        Float maxValue = null;

        for(int idx = 0; idx < shots.size(); idx++) {

            Shot s = (Shot) shots.get(idx);

            if(s.absoluteRollSamples == null || s.absoluteRollSamples.size() == 0) {
                continue;
            }

            count++;

            /**
             * First roll sample
             */
            Float theRoll = (Float) s.absoluteRollSamples.get(0);

            sum += theRoll;

            DebugLog.logInfo(logTag, idx + ": cant: " + theRoll);

            if (maxValue == null || theRoll > maxValue) {
                maxValue = theRoll;
            }

            if (minValue == null || theRoll < minValue) {
                minValue = theRoll;
            }
        }

        // Average, min and max are shown only when at least two shots have samples; with one or
        // none they are left unset.
        if(count > 1.0f) {

            // With rolls 2 and 4: sum 6, count 2, averageCant -3 shown as "-3.0°", while
            // averageMark keeps +3 because onDraw negates marker values itself.
            averageCant = sum/count;

            /**
             * Actuals are always opposite what gets drawn to the screen
             */
            averageCant *= -1.0f;

            averageText = degreeFormat.format(averageCant) + "°";

            averageMark = new CantMarker("average",sum/count);

            if(minValue != null) {
                minMark = new CantMarker("min",minValue);
            }

            if(maxValue != null) {
                maxMark = new CantMarker("max",maxValue);
            }
        }

        if(selected != null && selected.absoluteRollSamples != null && selected.absoluteRollSamples.size() > 0) {

            // selectedText is set whenever the selected shot has samples, even when no average is
            // shown.
            selectedText = degreeFormat.format((-1.0f)*((Float)selected.absoluteRollSamples.get(0))) + "°";

            selectedMark = new CantMarker("selected",(float)selected.absoluteRollSamples.get(0));
        }

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(viewHeight == 0 && viewWidth == 0) {
            /**
             * Only draw if we know for sure we've got width/height
             */
            return;
        }

        hasDrawn = true;

        paint.setStrokeWidth(strokeWidth/2.0f);

        float halfWidth = (float)viewWidth/2.0f;
        float halfHeight = (float)viewHeight/2.0f;

        // Dial radius is half the smaller side less 3dp, which keeps the strokes inside the view.
        float view = Math.min(halfWidth,halfHeight)-Utilities.dpToPxInt(3.0f);

        paint.setColor(getResources().getColor(R.color.gray));

        canvas.save();

        canvas.translate(halfWidth,halfHeight);

        // The reticle circle is 0.15 of the radius and sits halfway up from the centre.
        float ellipseWidth = view*0.15f;

        paint.setStrokeWidth(Utilities.dpToPx(1.0f));

        /**
         * Draw circle
         * View as centered at 0,0
         */
        canvas.drawCircle(0,-view/2.0f,ellipseWidth,paint);

        ColoredPath qPath = new ColoredPath(R.color.cellGray);
        qPath.addPoint(new Point2(0.0f, -(view/2.0f) - ellipseWidth));
        qPath.addPoint(new Point2(0.0f, -(view/2.0f) + ellipseWidth));

        ColoredPath qPath2 = new ColoredPath(R.color.cellGray);
        qPath2.addPoint(new Point2(-ellipseWidth, -view/2.0f));
        qPath2.addPoint(new Point2(ellipseWidth, -view/2.0f));

        canvas.drawPath(qPath.getPath(),paint);
        canvas.drawPath(qPath2.getPath(),paint);

        ColoredPath rollPath = new ColoredPath(R.color.gray);

        rollPath.addPoint(new Point2(-view,0));
        rollPath.addPoint(new Point2(view,0));

        if(minMark != null && maxMark != null) {

            RectF arcRectF = new RectF(-view,-view,view,view);
            paint.setColor(getResources().getColor(R.color.whiteSlight));

            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(38);

            /**
             * Negate to use circle same as drawing paths
             */
            float minRoll = -1.0f*minMark.value;
            float maxRoll = -1.0f*maxMark.value;

            // Negating swaps the order of min and max, so the sweep is never negative and starts
            // at -max: min -5 and max 10 give a wedge from -10 to 5 degrees, repeated 180 degrees
            // on to match the full-diameter spine.
            float arcDeg = minRoll-maxRoll;

            canvas.drawArc(arcRectF, maxRoll, arcDeg, true, paint);
            canvas.drawArc(arcRectF, maxRoll+180.0f, arcDeg, true, paint);

            paint.setAlpha(255);

        }

        /**
         * Draw center spine
         */
        paint.setColor(getResources().getColor(rollPath.color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth/4.0f);
        canvas.drawPath(rollPath.getPath(),paint);

        canvas.restore();

        /**
         * Then draw the average and selected hands
         */

        ArrayList hands = new ArrayList<>();

        // Average is added before selected so the selected hand is drawn on top.
        if(averageMark != null) {
            hands.add(averageMark);
        }

        if(selectedMark != null) {
            hands.add(selectedMark);
        }

        for(int ctr = 0; ctr < hands.size(); ctr++) {

            CantMarker nextMark = (CantMarker) hands.get(ctr);

            // Roll values are negated before rotating, as the wedge's were, so the average hand
            // falls inside the shaded range.
            float useValue = (-1.0f)*nextMark.value;

            paint.setStyle(Paint.Style.STROKE);

            float sizeFactor = 1.0f;

            if(nextMark.label.equals("selected")) {
                paint.setStrokeWidth(strokeWidth/2.0f);
                paint.setAlpha(255);
                paint.setColor(getResources().getColor(R.color.whiteSlight));
            } else if(nextMark.label.equals("average")) {
                paint.setStrokeWidth(strokeWidth/4.0f);
                paint.setAlpha(38);
                paint.setColor(getResources().getColor(R.color.heat_orange));
                // The average hand is thinner, orange and 35% of full length.
                sizeFactor = 0.35f;
            }

            paint.setAlpha(255);

            canvas.save();

            canvas.translate(halfWidth,halfHeight);

            canvas.rotate(useValue);

            DebugLog.logInfo(logTag,"Rotate: " + useValue);

            qPath = new ColoredPath(R.color.cellGray);
            qPath.addPoint(new Point2(-view*sizeFactor, 0.0f));
            qPath.addPoint(new Point2(view*sizeFactor, 0.0f));

            canvas.drawPath(qPath.getPath(),paint);

            // Only the selected hand carries its own copy of the reticle, so that copy turns with
            // the selected cant.
            if(nextMark.label.equals("selected")) {

                paint.setStrokeWidth(Utilities.dpToPx(1.0f));

                /**
                 * Draw circle
                 * View as centered at 0,0
                 */
                canvas.drawCircle(0,-view/2.0f,ellipseWidth,paint);

                ColoredPath qPath3 = new ColoredPath(R.color.cellGray);
                qPath3.addPoint(new Point2(0.0f, -(view/2.0f) - ellipseWidth));
                qPath3.addPoint(new Point2(0.0f, -(view/2.0f) + ellipseWidth));

                ColoredPath qPath4 = new ColoredPath(R.color.cellGray);
                qPath4.addPoint(new Point2(-ellipseWidth, -view/2.0f));
                qPath4.addPoint(new Point2(ellipseWidth, -view/2.0f));

                canvas.drawPath(qPath3.getPath(),paint);
                canvas.drawPath(qPath4.getPath(),paint);
            }

            canvas.restore();

            paint.setColor(getResources().getColor(R.color.mantisGray));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {

        super.onSizeChanged(w, h, oldW, oldH);

        viewWidth = w;
        viewHeight = h;

        // This invalidates only until the first full draw, since onDraw sets hasDrawn only after
        // its size check passes.
        if(!hasDrawn) {
            this.invalidate();
        }
    }

    public void setSelected(Shot selected) {

        selectedShot = selected;

        // Only selectedMark changes; selectedText keeps the value setShots gave it.
        if(selected != null && selected.absoluteRollSamples != null && selected.absoluteRollSamples.size() != 0) {
            selectedMark = new CantMarker("selected",(float)selectedShot.absoluteRollSamples.get(0));
        } else {
            selectedMark = null;
        }

        this.invalidate();
    }

}
