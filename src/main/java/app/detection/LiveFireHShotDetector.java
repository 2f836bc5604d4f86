/*
 * Variant of LiveFireHDetector for gunType 3. It replaces detect with tighter, asymmetric limits
 * and a long-range pitch drift test. It keeps the parent's trigger, peak and net checks and its
 * model file.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class LiveFireHShotDetector extends LiveFireHDetector {

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        if(gangsterLenient)
            return false;

        // Unlike its parents, a positive gangsterWindow does not return early: if nothing in it
        // exceeds the limits, the checks below still run.
        if(gangsterWindow > 0) {
            for(int i = Math.max(currIndex - gangsterWindow - 10, 0); i < currIndex - 10; i++) {
                if(Math.abs(pitchSamples.get(i)) > gangsterPitchThresh)
                    return true;

                if(Math.abs(rollSamples.get(i)) > gangsterRollThresh)
                    return true;
            }
        }

        // Compares pitch five samples back with pitch 800 samples before that; this runs only once
        // currIndex is at least 805.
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
    public DetectionAlgorithm createForId(int id) {
        preset = id == 26;
        gunType = 3;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.live_fire);
        label = Utilities.getStringSafe(R.string.live).toUpperCase();
        rounds = 400;
        packetType = "H";
        fireType = 1;

        minScore = -500000;
        detectionDelay = 0.0f;
        threshold = 4.0f;
        windowLength = 26;
        playbackId = "live_h_2_model.pb";

        super.loadPrefs();

        return this;
    }
}
