/*
 * Configures a DryFireAbDetector for gunType 0 with a 0.7 detection delay and a value list passed
 * to parseValues. It keeps every inherited detection method and calls loadPrefs only after all
 * fields are set.
 */
package app.detection;

public class AtfRedDetector extends DryFireAbDetector {
    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        gunType = 0;
        algorithmId = id;

        name = "ATF RED";
        label = "RED";
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.7f;
        parseValues("0.8, 30, 0.2, 0.58, 64, 33, 0.87, 23, 21, 0.75, 21, 15, 0.54, 15, 6, 0.48, 6, 0");

        super.loadPrefs();

        return this;
    }
}
