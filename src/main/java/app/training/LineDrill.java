/*
 * Detects a shotgun line from motion instead of a trigger pull. Each sensor update, while
 * calibrated and recording, goes to the ShotgunLine detector, and samples are buffered only during
 * its second stage. When the detector reports completion, the buffered traces are cut at a point
 * past the sample farthest from the start and recorded as a ShotgunShot. Adjust and failure
 * results clear the buffer and notify status listeners. The detector's hint supplies the subtitle,
 * and the list display mode is removed.
 */
package app.training;

import app.bluetooth.Calibrator;
import app.core.DataController;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunLine;
import app.shotgun2.ShotgunShot;
import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Date;

class LineDrill extends ShotgunTrainingMode
{
    /**
     * Stage-based classifier whose state carries across sensor updates until resetStages is
     * called.
     */
    private ShotgunLine detector;
    /**
     * Cap on buffered samples; once traceX grows past it, the traces and the detector stages are
     * both reset, so the buffer stays bounded.
     */
    private int maxSamples;

    public LineDrill()
    {
        this.detector = new ShotgunLine ();
        this.maxSamples = 16000;
        this.drillId = 153;
        this.title = "Line Drill";
        this.description = "This drill does not involve pulling the trigger.  Detection is based on your movement.\n" +
                "Bring the shotgun to your hold point and remain steady until you hear the beep.\n" +
                "Move away from your hold point at least 10 degrees.\n" +
                "The line is complete when you return to your hold point.\n" +
                "40 seconds is the maximum allowed time per attempt";
        this.traceEnabled = false;
        this.listEnabled = false;
    }

    @Override
    public String getSubtitle()
    {
        return this.detector.currentHint ();
    }

    @Override
    public void onSensorUpdate(float xAxis, float yAxis, float rapidFireScore, float trigger, long timeStamp)
    {
        if (!Calibrator.getInstance ().isCalibrated ()) return;
        if (!DataController.getInstance ().recording) return;

        // Collect traces.
        if (this.detector.isSecondStage ())
        {
            if (this.traceX.size () > this.maxSamples)
            {
                this.clearTraces ();
                this.detector.resetStages();
            }
            this.traceX.add (xAxis);
            this.traceY.add (yAxis);
            this.comparisonShots.add (rapidFireScore);
            this.velocityShots.add (trigger);
        }
        else
        {
            // Outside the second stage nothing is kept, so a recorded trace begins at samples
            // taken in the second stage.
            this.clearTraces ();
        }

        int lineResult = this.detector.classify (xAxis, yAxis, rapidFireScore, trigger);
        if (lineResult == ShotgunLine.RESULT_DONE)
        {
            Sound.getInstance ().playSimple (R.raw.chime);
            this.detector.resetStages ();

            // This is a true shot.  Build the shot and record it.
            ShotgunShot s = new ShotgunShot ();
            s.pitchSamples = new ArrayList<> ();
            s.yawSamples = new ArrayList<> ();
            s.absolutePitchSamples = new ArrayList<> ();
            s.absoluteRollSamples = new ArrayList<> ();

            // Find the sample farthest from the start within the last 400 samples.
            int endIndex = this.comparisonShots.size () - 1;
            float x1 = (Float) this.traceX.get (0), y1 = (Float) this.traceY.get (0);
            int bestTrigger = endIndex;
            Double maxDistance = null;
            // The lower bound uses the current bestTrigger, so each new farthest sample extends
            // the scan to 400 samples below it. The scan stops after 400 samples with no new
            // maximum, or at index 0. Because the comparison is strict, ties keep the newer
            // sample.
            for (int i = endIndex; i >= bestTrigger - 400 && i >= 0; i--)
            {
                double distanceTemp = Utilities.coordinateDistance (
                        x1, y1,
                        (Float) this.traceX.get (i), (Float) this.traceY.get (i));
                if (maxDistance == null || distanceTemp > maxDistance)
                {
                    maxDistance = distanceTemp;
                    bestTrigger = i;
                }
            }
            // Keeps up to 40 samples past the farthest point. For example, 1000 samples and
            // bestTrigger 900 give endIndex 940, and subList copies indices 0 to 939.
            endIndex = Math.min (this.traceX.size () - 1, bestTrigger + 40);
            s.yawSamples.addAll (this.traceX.subList (0, endIndex));
            s.pitchSamples.addAll (this.traceY.subList (0, endIndex));
            s.absolutePitchSamples.addAll (this.comparisonShots.subList (0, endIndex));
            s.absoluteRollSamples.addAll (this.velocityShots.subList (0, endIndex));
            // The traces are cleared only after addAll has copied the subList views, which read
            // the buffers directly.
            this.clearTraces ();

            // The copied samples start at buffer index 0, so bestTrigger is also the farthest
            // point's index in the shot's own lists.
            s.holdIndex = bestTrigger;
            s.timeStamp = new Date (timeStamp);
            s.highlighted = true;
            s.onCleared ();
            DataController.getInstance ().onShotDetected (s);
            this.recordShot (s);
        }
        else if (lineResult == ShotgunLine.RESULT_ADJUST)
        {
            this.clearTraces ();
            ShotgunController.getInstance ().notifyStatusListener ();
        }
        else if (lineResult == ShotgunLine.RESULT_FAILED)
        {
            this.clearTraces ();
            this.detector.resetStages ();
            ShotgunController.getInstance ().notifyStatusListener ();
        }
        else if (this.traceY.size () % 200 == 0)
        {
            ShotgunController.getInstance ().notifyStatusListener ();
        }
    }

    @Override
    public ArrayList getAvailableModes(boolean enhancePointOfAim)
    {
        ArrayList results = super.getAvailableModes (enhancePointOfAim);
        int index = results.indexOf ("LIST");
        if (index >= 0) results.remove (index);
        return results;
    }

    @Override
    public void prepare()
    {
        super.prepare ();
        DataController.getInstance ().setMarkOpen (true);
    }
}
