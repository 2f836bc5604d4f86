/*
 * Runs a motion-only shotgun mount drill, acting only while the sensor is calibrated and
 * recording. onSensorUpdate buffers samples into four parallel lists inherited from
 * ShotgunTrainingMode while the ShotgunMount detector is in its second stage. On RESULT_DONE the
 * buffer is trimmed to the mount's span, copied into a ShotgunShot and passed to DataController
 * and recordShot. Adjust and failed results discard the buffer and refresh the status listener.
 * The drill is hidden from the list, drops the LIST mode and sets mark-open in prepare; its
 * subtitle is the detector's current message.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Date;

import app.bluetooth.Calibrator;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunMount;
import app.shotgun2.ShotgunShot;
import app.core.DataController;
import app.util.Utilities;

class DryMountDrill extends ShotgunTrainingMode {

    public DryMountDrill() {
        this.drillId = 152;
        this.title = "Dry Mount Practice";
        this.description = "This drill does not involve pulling the trigger.  Detection is based on your movement.\n" +
                "Bring the shotgun to your hold point with the MantisX angled at least 15 degrees upward.\n"
                + "Remain steady until you hear the beep.\n"
                + "Begin your mount.\n"
                + "The mount is complete when you return to your hold point.\n"
                + "40 seconds is the maximum allowed time per attempt";

        this.traceEnabled = false;
        this.trainingFlag = true;

        /* Hide in list */
        this.listEnabled = false;
    }

    @Override
    public void prepare() {
        super.prepare();

        /* Mark open */
        DataController.getInstance().setMarkOpen(true);
    }

    @Override
    public ArrayList getAvailableModes(boolean liveFire) {
        ArrayList modes = super.getAvailableModes(liveFire);
        // Only the first LIST entry is removed; remove(int) takes an index, not the object.
        int idx = modes.indexOf("LIST");
        if(idx >= 0) {
            modes.remove(idx);
        }
        return modes;
    }

    /**
     * Keeps detection state across calls. It is reset after a completed mount, after a failure and
     * on buffer overflow, but not after an adjust result.
     */
    private ShotgunMount detector = new ShotgunMount();

    @Override
    public void onSensorUpdate(float compare, float x, float y, float velocity, long timestamp) {
        /* Wait until we are calibrate and recording */
        if(!Calibrator.getInstance().isCalibrated() || !DataController.getInstance().recording) {
            return;
        }

        /* Perform detection */
        if(this.detector.isSecondStage()) {
            // The stage check sees the detector state from the previous update, because update
            // runs after buffering, so the sample that moves the detector into its second stage is
            // not kept. Past maxSamples entries, the buffers and detector start over and the
            // current sample becomes the first of the new buffer.
            if(this.traceX.size() > this.maxSamples) {
                this.clearTraces();
                this.detector.reset();
            }

            /* Let's go! This will be saved as our shot */
            traceX.add(compare);
            // The four lists grow together, so one index names the same sample in each.
            traceY.add(x);
            this.comparisonShots.add(y);
            this.velocityShots.add(velocity);
        } else {
            /* Jettison */
            this.clearTraces();
        }

        /* Run the update */
        int result = detector.update(compare, x, y, velocity);
        if(result == ShotgunMount.RESULT_DONE) {
            /* Success! */
            Sound.getInstance().playSimple(R.raw.chime);

            /* Reset for next attempt */
            detector.reset();

            /* Build the shot from the recorded samples */
            ShotgunShot shotExtra = new ShotgunShot();
            shotExtra.pitchSamples = new ArrayList();
            shotExtra.yawSamples = new ArrayList();
            shotExtra.absolutePitchSamples = new ArrayList();
            shotExtra.absoluteRollSamples = new ArrayList();

            /* Determine what index this occurred at instead by looking backwards */
            int bestIdx = 0;
            int checkIdx = 0;
            Double maxDist = null;
            boolean firstStage = false;
            // Scans backwards from the newest sample, first past every comparisonShots value of 15
            // or more. It then continues while the value 50 samples earlier (clamped at 0) is not
            // higher. For example, if index 249 is the newest value below 15 and the value at 130
            // exceeds the one at 180, the scan breaks at 180 and startIdx stays 181. If no value
            // drops below 15, startIdx ends at 0.
            int startIdx = comparisonShots.size() - 1;

            /* Find the start of stage two */
            for(int i = comparisonShots.size() - 1; i >= 0; i--) {
                if(!firstStage) {
                    Float value = comparisonShots.get(i);
                    if(value < 15.0f) {
                        firstStage = true;
                    }
                } else {
                    /* Stop once the value 50 samples back is higher */
                    int backward = Math.max(0, i - 50);
                    float old = comparisonShots.get(backward);
                    float cur = comparisonShots.get(i);
                    if(old > cur) {
                        break;
                    }
                }
                startIdx = i;
            }

            /* Let's go! */
            bestIdx = startIdx;
            // Walks back from startIdx by at most 200 samples while the distance from the first
            // buffered sample strictly grows. For example, distances 5, 7 and 6 stop at the third
            // sample and leave bestIdx at startIdx-1.
            for(checkIdx = startIdx; checkIdx > startIdx - 200 && checkIdx >= 0; checkIdx--) {
                double dist = Utilities.coordinateDistance(traceX.get(0), traceY.get(0), traceX.get(checkIdx), traceY.get(checkIdx));
                if(maxDist == null) {
                    maxDist = dist;
                } else if(dist > maxDist) {
                    maxDist = dist;
                } else {
                    break;
                }
                bestIdx = checkIdx;
            }

            /* Limit total size */
            int maxIndex = Math.min(startIdx, bestIdx + 40);

            /* Add in points for the shot */
            shotExtra.yawSamples.addAll(this.traceX.subList(0, maxIndex));
            // Each list keeps samples 0 up to, but not including, min(startIdx, bestIdx + 40);
            // with bestIdx 100 and startIdx 180 that is 140 samples.
            shotExtra.pitchSamples.addAll(this.traceY.subList(0, maxIndex));
            shotExtra.absolutePitchSamples.addAll(this.comparisonShots.subList(0, maxIndex));
            shotExtra.absoluteRollSamples.addAll(this.velocityShots.subList(0, maxIndex));
            // Clearing must come after the copies because subList returns views backed by the
            // buffers.
            this.clearTraces();

            shotExtra.holdIndex = bestIdx;
            shotExtra.timeStamp = new Date(timestamp);
            shotExtra.highlighted = true;
            shotExtra.onCleared();

            /* Toss on top of it as we match a shot */
            DataController.getInstance().onShotDetected(shotExtra);
            this.recordShot(shotExtra);

            /* Success */
            return;
        } else if(result == ShotgunMount.RESULT_ADJUST) {
            /* Adjust errors */
            this.clearTraces();

            /* Update UI */
            ShotgunController.getInstance().notifyStatusListener();
        } else if(result == ShotgunMount.RESULT_FAILED) {
            /* Timeout error */
            this.clearTraces();
            // A failure also resets the detector, while an adjust result only discards the
            // buffered samples.
            this.detector.reset();

            /* Mark for display */
            ShotgunController.getInstance().notifyStatusListener();
        } else {
            /* Only update every 200 samples */
            if(traceY.size() % 200 == 0) {
                /* Update progress text */
                ShotgunController.getInstance().notifyStatusListener();
            }
        }
    }

    @Override
    public String getSubtitle() {
        return detector.currentMessage();
    }

    private int maxSamples = 8000 * 2;
}
