/*
 * Configures DryFireAbDetector for gunType 0 with a 0.7 detection delay and a value list passed to
 * parseValues. It inherits every detection method and skips the parent's model-group selection.
 */
package app.detection;

public class SirtDfmDetector extends DryFireAbDetector {
    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        gunType = 0;
        algorithmId = id;

        name = "SIRT / DFM";
        label = "SIRT";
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
