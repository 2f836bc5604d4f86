/*
 * Holds the hold-analysis state that the screen and its views share through one lazily created
 * instance: the current trace, the selected sample index and the hold time. Slider progress runs
 * from 0 to maxProgress and is mapped onto an index into the trace's points; during playback the
 * index instead advances by holdStep samples at a time. Hold time comes from session extras or is
 * set directly, and getHoldSteps derives the expected sample count from it.
 */
package app.hold;

import app.training.Session;

public class HoldAnalysisController {
    private String tag = "HoldAnalysisController";
    private static HoldAnalysisController instance;
    public static int maxProgress = 1000;

    private double holdTime = 10;
    private Integer selectedIndex = null;

    public static HoldAnalysisController getInstance() {
        if(instance == null)
            instance = new HoldAnalysisController();
        return instance;
    }

    public HoldTrace trace = new HoldTrace();

    public HoldAnalysisController() {

    }

    public void reset() {
        trace = new HoldTrace();
    }


    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public double getHoldTime() {
        return holdTime;
    }

    public int getHoldSteps() {
        // Scales hold time by 400, so a hold time of 10 gives 4000 expected samples.
        return (int)(getHoldTime() * 400);
    }

    public boolean isSelectedLast() {
        // The index counts as last when it equals the point count, one past the final element,
        // which is the cap updateSelection uses.
        return (getSelectedIndex() != null && getSelectedIndex() == trace.points.size());
    }

    public boolean hasSelection() {
        return selectedIndex != null;
    }

    public boolean isNearlyComplete() {
        if(getSelectedIndex() == null)
            return false;

        // True past 90 percent, e.g. index 950 of 1000 points gives 0.95.
        return (float)getSelectedIndex() / (float)trace.points.size() > .9;
    }

    public static int holdStep = 8; // samples advanced per animation step

    public void updateSelection(Integer sliderProgress, boolean animating) {
        // A null progress clears the selection.
        if( sliderProgress == null)
        {
            selectedIndex = sliderProgress;
            return;
        }

        if(!animating) {
            // Multiplies before dividing so integer maths keeps precision, e.g. progress 500 with
            // 2000 points gives 500 * 2000 / 1000 = 1000.
            selectedIndex = sliderProgress * trace.points.size() / maxProgress;
        } else {
            if (selectedIndex == null)
                selectedIndex = 0;

            // While animating the slider value is ignored and the index steps forward by holdStep,
            // never past the point count.
            selectedIndex = Math.min(selectedIndex + holdStep, trace.points.size());
        }


    }

    public void setHoldTime(float newValue) {
        holdTime = newValue;
    }


    public void applyConfig(Session s) {
        // A missing or zero "hold_time" falls back to the integer "par_time", which defaults to
        // 10.
        double ht = s.extras.optDouble("hold_time", 0);

        if(ht == 0)
            ht = s.extras.optInt("par_time", 10);

       setHoldTime((float) ht);
    }
}
