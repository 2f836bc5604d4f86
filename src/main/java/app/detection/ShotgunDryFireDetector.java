/*
 * Dry-fire detector for gunType 3 on DryFireAbDetector. Its detect applies the same rules as
 * LiveFireHShotDetector, and its verifyShot sends a 50-sample pitch window to SigmoidPredictor.
 * checkSample and findPeak are inherited unchanged.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class ShotgunDryFireDetector extends DryFireAbDetector {

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        if(gangsterLenient)
            return false;

        // A positive gangsterWindow does not return early here: when nothing in it exceeds the
        // limits, the checks below still run.
        if(gangsterWindow > 0) {
            for(int i = Math.max(currIndex - gangsterWindow - 10, 0); i < currIndex - 10; i++) {
                if(Math.abs(pitchSamples.get(i)) > gangsterPitchThresh)
                    return true;

                if(Math.abs(rollSamples.get(i)) > gangsterRollThresh)
                    return true;
            }
        }

        // The drift test runs only once currIndex reaches 805.
        if(currIndex - 5 >= 0 && currIndex - 5 - 800 >= 0) {
            if((double) pitchSamples.get(currIndex - 5) - pitchSamples.get(currIndex - 5 - 800) > 45.0)
                return true; // pitch rose sharply over the last 800 samples
        }

        // Returns true for any sample from currIndex - 25 (clamped at 0) to currIndex - 6 whose
        // pitch is outside -25 to 80 or whose absolute roll is above 35.
        for(int i = Math.max(currIndex - 25, 0); i < currIndex - 5; i++) {
            if(pitchSamples.get(i) < -25 || pitchSamples.get(i) > 80 || Math.abs(rollSamples.get(i)) > 35)
                return true;
        }

        return false;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[50];

        // Reads currIndex - 24 through currIndex + 25, so 25 later samples must be buffered.
        for(int i = 0; i < 50; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 24 + i);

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
        // Only id 25 is a preset; threshold 1.25 and window 26 replace the parent's 0.75 and 36.
        preset = id == 25;
        gunType = 3;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.dry_fire);
        label = Utilities.getStringSafe(R.string.dry).toUpperCase();
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = -500000;
        detectionDelay = 0.0f;
        threshold = 1.25f;
        windowLength = 26;
        playbackId = "shotgun_dry_model.pb";

        super.loadPrefs();

        return this;
    }
}
