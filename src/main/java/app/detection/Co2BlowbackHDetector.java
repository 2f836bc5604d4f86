/*
 * Keeps DryFireAbDetector's H-packet trigger and motion checks, but replaces the neural-net shot
 * check with a simple pitch test and sets a lower threshold (3 instead of 0.75) and a shorter
 * window.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class Co2BlowbackHDetector extends DryFireAbDetector {

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        // Rejects the shot if any pitch sample from 40 to 6 before currIndex is above 0.75; e.g.
        // currIndex 100 checks indices 60 through 94.
        for(int i = currIndex - 40; i < currIndex - 5; i++) {
            if(pitchSamples.get(i) > 0.75)
                return false;
        }

        return true;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        // Id 35 selects gunType 1 and every other id gets gunType 0; preset is false either way.
        if(id == 35)
            gunType = 1;
        else
            gunType = 0;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.co2_blowback);
        label = Utilities.getStringSafe(R.string.co2).toUpperCase();
        rounds = 400;
        packetType = "H";
        fireType = 3;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 3.0f;
        windowLength = 26;

        super.loadPrefs();

        return this;
    }
}
