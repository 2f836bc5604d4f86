/*
 * Draws a horizontally scrolling strip of fixed-width columns, one per shot, either as filled bars
 * from fractional heights or as one line trace per shot. setShots supplies the ShotRecord list,
 * and refresh clears the bars and calls computeLineSeries, which trims each shot's score history
 * and rescales every history onto one shared 0..1 range around its starting value. setBarValues
 * instead clears the lines and installs bars, so onDraw paints whichever list is non-empty.
 * onMeasure widens the view to one column per shot, and a touch maps an x position to a column
 * index that is reported to the ShotListener on release.
 */
package com.velrazo.croberts.mantis.recoil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;
import app.training.ShotRecord;

import java.util.ArrayList;
import java.util.Collections;

import app.util.Utilities;

public class HeartbeatView extends View {

    private Paint paint;
    private String tag = "HeartbeatView";
    int viewHeight, viewWidth;
    /**
     * Float fractions in 0..1, each drawn as a bar whose height is that fraction of the view
     * height.
     */
    public ArrayList barValues = new ArrayList();
    /**
     * Each entry is one shot's list of normalized Floats, rebuilt by computeLineSeries.
     */
    public ArrayList lineSeries = new ArrayList();
    private final float columnWidth = Utilities.dpToPx(50);
    private final float padding = Utilities.dpToPx(10);
    public ShotListener listener;
    /**
     * Column under the current touch; set to -1 when a touch ends, is cancelled or lands past the
     * last shot.
     */
    public int selectedIndex;
    private ArrayList shotsList = new ArrayList();

    public HeartbeatView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void drawBars(Canvas canvas){

        paint.setColor(getResources().getColor(R.color.mantisRed));
        paint.setStyle(Paint.Style.FILL);
        canvas.save();

        float val;
        for(int i=0; i < barValues.size(); i++){
            val = (Float)barValues.get(i);
            // The bar is columnWidth minus padding wide, leaving a 10dp gap; for example, val 0.25
            // on a 200px-high view spans y 150 to 200.
            canvas.drawRect(0, viewHeight - (val * viewHeight), columnWidth - padding, viewHeight, paint);
            // Shifting the canvas lets every bar be drawn at x 0, and the restore below undoes the
            // total shift.
            canvas.translate(columnWidth, 0);
        }

        canvas.restore();
    }

    private void drawLines(Canvas canvas){
        // Each column holds 400 samples, so one sample advances x by columnWidth/400.
        float accuracy = (float)columnWidth / 400;

        //highlight the selected column
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.mantisRed));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(76);
        float heightRatio = 1;
        canvas.drawRect(selectedIndex * columnWidth,  viewHeight - (heightRatio * viewHeight),
                (selectedIndex * columnWidth) + columnWidth, viewHeight, paint);

        //draw lines with no alpha
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        // draw a line that represents 0.
        float yChange, lastX;
        // Every normalized series starts at the same level, highestBelowStart/highestFromStart, so
        // the first series' first value gives the zero-change baseline across all columns.
        yChange = viewHeight - (viewHeight *  (Float)((ArrayList)lineSeries.get(0)).get(0));

        boolean isLightTheme = AppSettings.getInstance().isLightTheme();
        paint.setColor(ResourceUtils.getColor(getContext(), isLightTheme ? R.color.cellGray : R.color.whiteSlight));
        paint.setStrokeWidth(2);
        canvas.drawLine(0, yChange, columnWidth * lineSeries.size(), yChange, paint);

        for(int i=0; i < lineSeries.size(); i++){

            ArrayList series = (ArrayList)lineSeries.get(i);

            // Series i starts at sample offset i*400, which is the left edge of column i; with a
            // 150px column, i=2 gives 800 * 0.375 = 300px.
            int shotStartTimeMs = i * 400;
            lastX = (shotStartTimeMs) * accuracy;
            yChange = viewHeight - (viewHeight *  (Float)series.get(0));

            // At most 400 samples are plotted per shot, so a line never runs past its own column.
            for (int j=1; j < 400 && j < series.size(); j++){

                float nextX = (shotStartTimeMs + j) * accuracy;

                float y = viewHeight - (viewHeight * (Float) series.get(j));
                canvas.drawLine(lastX, yChange, nextX, y, paint); // draw the line
                lastX = nextX;
                yChange = y;
            }
        }
    }

    private void init(){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Must run after setShots, because it reads shotsList and replaces lineSeries; refresh calls
     * it and then redraws.
     */
    public void computeLineSeries(){

        // all the series have different sizes.  Find the highest deviations off both
        // sides of [0] to create consistent lines.

        ArrayList unnormalizedLines = new ArrayList();

        float highestAboveStart, highestBelowStart;
        highestAboveStart = 0;
        highestBelowStart = 0;

        for(ShotRecord shot : (ArrayList<ShotRecord>)shotsList){

            if (shot.scoreHistory == null){
                continue;
            }

            // A historyLimit of 0 means the whole history is used; any other value caps the
            // length.
            int limitSize = shot.scoreHistory.size();
            if (shot.historyLimit != 0){
                limitSize = Math.min(shot.historyLimit, shot.scoreHistory.size());
            }

            // Copying the sublist keeps the in-place normalization below from writing into the
            // shot's own scoreHistory.
            ArrayList currentScoreHistory = new ArrayList(shot.scoreHistory.subList(0, limitSize));
            // An empty history makes Collections.min throw NoSuchElementException.
            float minVal = (float)Collections.min(currentScoreHistory);
            float maxVal = (float)Collections.max(currentScoreHistory);
            if ((maxVal - (float)currentScoreHistory.get(0)) > highestAboveStart){
                highestAboveStart = maxVal - (float) currentScoreHistory.get(0);
            }

            if (((float) currentScoreHistory.get(0) - minVal) > highestBelowStart){
                highestBelowStart = (float) currentScoreHistory.get(0) - minVal;
            }

            unnormalizedLines.add(currentScoreHistory);
        }

        // The largest rise plus the largest drop across all shots is the span that is mapped onto
        // 0..1.
        float highestFromStart = highestAboveStart + highestBelowStart;

        // now that we have the highest deviations, normalize the lines.
        lineSeries = new ArrayList();
        for (ArrayList s : (ArrayList<ArrayList>)unnormalizedLines){
            float startVal =  (float)s.get(0);

            for(int i=0; i < s.size(); i++){
                float currentVal = (float)s.get(i);
                float normalizedVal;
                if (currentVal < startVal){
                    // For example, with a largest drop of 2 and a largest rise of 3, the span is 5
                    // and the start maps to 0.4. A value 1 below the start maps to 0.2, and a
                    // value 3 above maps to 1.0.
                    normalizedVal = highestBelowStart / highestFromStart - (startVal - currentVal) / highestFromStart;
                }
                else {
                    normalizedVal = highestBelowStart / highestFromStart + (currentVal - startVal) / highestFromStart;
                }
                s.set(i, normalizedVal);
            }

            lineSeries.add(s);
        }
    }

    public void reset(){
        shotsList = new ArrayList();
        selectedIndex = 0;
        barValues.clear();
        lineSeries.clear();
        invalidate();
    }

    /**
     * Installing bars clears the lines so onDraw paints only one mode; refresh does the reverse.
     */
    public void setBarValues(ArrayList barVals){
        this.lineSeries.clear();
        barValues = barVals;
        invalidate();
    }

    public void refresh(){
        this.barValues.clear();
        computeLineSeries();
        invalidate();
    }

    //=============================
    // Overridden Methods
    //=============================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!barValues.isEmpty()) {
            drawBars(canvas);
        }

        if (!lineSeries.isEmpty()) {
            drawLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measurement = MeasureSpec.getSize(widthMeasureSpec);
        int measurement2 = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = measurement;
        viewHeight = measurement2;

        // The width is at least the width offered and grows to one column per shot, while the
        // height is taken as offered.
        int width = Math.max((int)(columnWidth * shotsList.size()), viewWidth);

        setMeasuredDimension(width, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        final float x = event.getX();

        if (action == MotionEvent.ACTION_DOWN) {
            // Integer division of x by the column width picks the column; for example, x 120 with
            // 50px columns gives index 2.
            selectedIndex = (int)(x/columnWidth);
            if(selectedIndex >= shotsList.size()){
                selectedIndex = -1;
                return true;
            }

        } else if (action == MotionEvent.ACTION_UP) {

            // The index chosen on ACTION_DOWN is reported here, so a press past the last shot
            // reports -1; listener must be set before any touch.
            listener.onShotSelected(selectedIndex);
            selectedIndex = -1;

        } else if (action == MotionEvent.ACTION_CANCEL) {

            selectedIndex = -1;

        }
        // Returning true for every action keeps the view receiving the rest of the gesture.
        return true;
    }

    public interface ShotListener {
        void onShotSelected(int idx);
    }

    public void setShots(ArrayList shots) {
        this.shotsList = shots;
    }
}
