/*
 * Keeps DryFireAbDetector's trigger and motion checks but gives SigmoidPredictor a 70-sample pitch
 * window and uses its own model file. createForId is overridden in full, so the parent's
 * model-group selection never runs for this class.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class DryDoubleActionDetector extends DryFireAbDetector {

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[70];

        // The window runs from currIndex - 44 through currIndex + 25, so 25 samples after
        // currIndex must already be buffered; e.g. currIndex 100 reads 56 to 125.
        for(int i = 0; i < 70; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 44 + i);

        try {
            SigmoidPredictor sp = SigmoidPredictor.getInstance();
            double output = sp.predict(inputSamples);

            // An output above 0.5 counts as a shot; an IOException from the predictor is logged
            // and treated as no shot.
            return (output > 0.5);
        } catch(IOException e) {
            DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
            return false;
        }
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        preset = false;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.dry_fire_da);
        label = Utilities.getStringSafe(R.string.dry_fire_da_shortname);
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 0.75f;
        windowLength = 26;
        gunType = 0;
        playbackId = "dry_double_action_model.pb";

        super.loadPrefs();

        return this;
    }
}
