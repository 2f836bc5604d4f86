/*
 * Configures DryFireAbDetector for gunType 1 with fireType 3 and a value list passed to
 * parseValues. detect is overridden to always return false, so the parent's pitch and roll window
 * checks never take effect.
 */
package app.detection;

import java.util.ArrayList;

public class EstDetector extends DryFireAbDetector {

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        return false;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        gunType = 1;
        algorithmId = id;

        name = "EST";
        label = "EST";
        rounds = 400;
        packetType = "H";
        fireType = 3;

        minScore = 0;
        detectionDelay = 0.0f;
        parseValues("4, 49, 0.2, 0.47, 109, 83, 6.08, 83, 57, 3.17, 57, 51, 8.66, 38, 36, 16.07, 36, 19, " +
                "8.7, 19, 16, 6.26, 16, 11, 4.95, 11, 6, 2.72, 6, 2, 2.18, 2, 0");

        super.loadPrefs();

        return this;
    }
}
