/*
 * Extends DryFireAbDetector with two pieces of state that feed its neural net. sampleSum is a
 * running total of shot-buffer samples added on each isAboveThreshold call, and armed is set by
 * cancelPlayback. verifyShot appends both after the 80 pitch samples, giving 82 inputs. detect
 * uses window averages in place of the parent's per-sample checks.
 */
package app.detection;

import app.bluetooth.HPacketPipe;
import app.core.SigmoidPredictor;
import app.training.AppSettings;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class DryFireSingleActionDetector extends DryFireAbDetector {

    /**
     * Grows by one shot-buffer sample on every isAboveThreshold call; only cancelPlayback sets it
     * back to 0.
     */
    private float sampleSum;
    /**
     * Starts false by Java default and becomes true only in cancelPlayback; nothing here sets it
     * back to false.
     */
    private boolean armed;

    @Override
    public void cancelPlayback() {
        armed = true;
        sampleSum = 0;
        super.cancelPlayback();
    }

    @Override
    public boolean isAboveThreshold(int currIndex) {
        HPacketPipe hp = HPacketPipe.getInstance3();
        ArrayList<Float> dataList = hp.getShotBuffer();
        // Adds the sample windowLength + 1 places from the end of the buffer; e.g. with
        // windowLength 36 and 500 buffered samples it adds index 463.
        sampleSum += dataList.get(dataList.size() - windowLength - 1);

        return super.isAboveThreshold(currIndex);
    }

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        if(gangsterLenient)
            return false;

        boolean isOnRight = AppSettings.getInstance().isRightHanded();

        int offsetY = isOnRight ? 60 : 30;
        int offsetW = isOnRight ? -30 : -60;

        // gangsterWindow is not consulted here. It flags when the mean pitch over the range from
        // currIndex - 40 (clamped at 0) to currIndex - 10 is above 45. This tests the signed mean,
        // not the absolute value, so a single spike is diluted by the other samples.
        if(Utilities.averageRange(pitchSamples, Math.max(currIndex - 30 - 10, 0), currIndex - 10) > 45.0f)
            return true;

        // The roll mean is tested against the same handedness ranges as in the parent, e.g. a
        // right-handed user passes between -30 and 60.
        float rollAverage = Utilities.averageRange(rollSamples, Math.max(currIndex - 30 - 10, 0), currIndex - 10);
        return rollAverage > offsetY || rollAverage < offsetW;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[82];

        // Only the first 80 slots hold pitch, from currIndex - 44 to currIndex + 35. Slot 80 gets
        // sampleSum scaled so that 50 becomes 0.25.
        for(int i = 0; i < 80; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 44 + i);

        // Two extra inputs: the scaled running sum and the armed flag.
        inputSamples[inputSamples.length - 2] = sampleSum / 200.0f;
        inputSamples[inputSamples.length - 1] = armed ? 1.0f : 0.0f;

        try {
            SigmoidPredictor sp = SigmoidPredictor.getInstance();
            double output = sp.predict(inputSamples);

            return (output > 0.5);
        } catch(IOException e) {
            DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
            return false;
        }
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // createForId is overridden in full, so the parent's model-group selection never runs for
        // this class.
        preset = false;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.dry_fire_sa);
        label = Utilities.getStringSafe(R.string.dry_fire_sa_shortname);
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 0.75f;
        windowLength = 36;
        gunType = 0;
        playbackId = "dry_single_action_model.pb";

        super.loadPrefs();

        return this;
    }
}
