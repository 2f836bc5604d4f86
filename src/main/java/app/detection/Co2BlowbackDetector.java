/*
 * Reuses LiveFireEDetector's E-packet detection unchanged and only changes its configuration. Id
 * 29 marks it as a preset, fireType is 3 instead of 1, and it uses its own name, label and model
 * file.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

public class Co2BlowbackDetector extends LiveFireEDetector {

    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = id == 29;
        gunType = 0;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.co2_blowback);
        label = Utilities.getStringSafe(R.string.co2).toUpperCase();
        rounds = 200;
        packetType = "E";
        fireType = 3;

        minScore = -1000;
        detectionDelay = 0.0f;
        threshold = 10.0f;
        windowLength = 36;
        playbackId = "co2_e_model.pb";

        super.loadPrefs();

        return this;
    }
}
