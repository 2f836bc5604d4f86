/*
 * Dry-fire detector on DryFireAbDetector with its own motion rules and a larger net window. detect
 * uses averages over a 40-sample range, and isAccepted rejects any recent sample beyond 50.
 * checkSample compares only the three preceding samples, and verifyShot feeds 110 pitch samples to
 * SigmoidPredictor.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class P320DryFireDetector extends DryFireAbDetector {
    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        if(gangsterLenient)
            return false;

        // This is the same gangsterWindow branch as in DryFireAbDetector, and it returns before
        // the averaging checks.
        if(gangsterWindow > 0) {
            for(int i = Math.max(currIndex - gangsterWindow - 10, 0); i < currIndex - 10; i++) {
                if(Math.abs(pitchSamples.get(i)) > gangsterPitchThresh)
                    return true;

                if(Math.abs(rollSamples.get(i)) > gangsterRollThresh)
                    return true;
            }

            return false;
        }

        // Takes the absolute value of the mean from currIndex - 50 to currIndex - 10, so sustained
        // tilt either way beyond 50 returns true while a brief spike is diluted.
        if(Math.abs(Utilities.averageRange(pitchSamples, currIndex - 40 - 10, currIndex - 10)) > 50.0f) {
            return true;
        }

        if(Math.abs(Utilities.averageRange(rollSamples, currIndex - 40 - 10, currIndex - 10)) > 50.0f) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isAccepted(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        // Returns false as soon as any sample from currIndex - 30 (clamped at 0) to currIndex - 6
        // has absolute pitch or roll above 50.
        for(int i = Math.max(currIndex - 30, 0); i < currIndex - 5; i++) {
            if(Math.abs(pitchSamples.get(i)) > 50.0f || Math.abs(rollSamples.get(i)) > 50.0f) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[110];

        // Reads currIndex - 64 through currIndex + 45, so 45 later samples must be buffered.
        for(int i = 0; i < 110; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 64 + i);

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
    public boolean checkSample(ArrayList<Float> dataList, int currIndex) {
        if(dataList.get(currIndex + 1) < threshold)
            return false;

        // Only currIndex - 2 to currIndex are compared with the candidate; e.g. currIndex 50 tests
        // 51 against 48 to 50.
        for(int i = currIndex + 1 - 3; i < currIndex + 1; i++) {
            if(dataList.get(i) > dataList.get(currIndex + 1))
                return false;
        }

        return true;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // preset is false and gunType is 0 for every id, and the parent's model-group selection is
        // not run.
        preset = false;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.sig_p320_dry_fire);
        label = "P320";
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 1.0f;
        windowLength = 46;
        gunType = 0;
        playbackId = "p320_model.pb";

        super.loadPrefs();
        return this;
    }
}
