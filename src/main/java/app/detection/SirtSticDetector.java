/*
 * Uses the same configuration and parseValues list as SirtDfmDetector except for gunType 1 and its
 * name and label. Detection methods come unchanged from DryFireAbDetector.
 */
package app.detection;

public class SirtSticDetector extends DryFireAbDetector {
    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        gunType = 1;
        algorithmId = id;

        name = "SIRT STIC";
        label = "STIC";
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.7f;
        parseValues("0.3, 49, 0.1, 0.14, 147, 54, 0.42, 38, 33, 0.27, 33, 27, 0.22, 27, 0");

        super.loadPrefs();

        return this;
    }
}
