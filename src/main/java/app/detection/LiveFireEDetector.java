/*
 * E-packet live-fire detector that extends DetectionAlgorithm directly. checkSample only needs the
 * next sample to reach threshold, and detect and detectWithSpeed never return true. verifyShot
 * sends 50 pitch samples to SigmoidPredictor, and findPeak walks back from the detected sample to
 * where its rise begins. Co2BlowbackDetector reuses all of these methods with its own settings.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class LiveFireEDetector extends DetectionAlgorithm {

    @Override
    public boolean checkSample(ArrayList<Float> dataList, int currIndex) {
        // Unlike the H-packet detectors, there is no comparison with earlier samples: index
        // currIndex + 1 passes at or above threshold.
        if(dataList.get(currIndex + 1) < threshold)
            return false;

        return true;
    }

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        return false;
    }

    @Override
    public boolean detectWithSpeed(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, ArrayList<Float> speedSamples, int currIndex) {
        return false;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[50];

        // Reads currIndex - 14 through currIndex + 35, so 35 later samples must be buffered.
        for(int i = 0; i < 50; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 14 + i);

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
    public int findPeak(ArrayList<Float> dataList, int currIndex) {
        int peak = currIndex;

        // Finds the nearest index from currIndex back to currIndex - 7 whose value is below 2.0;
        // if none is found, peak stays at currIndex.
        for(int i = currIndex; i > currIndex - 8; i--) {
            if(dataList.get(i) < 2.0f) {
                peak = i;
                break;
            }
        }

        // Steps back at most three more places and stops at the first i where the rise into i + 1
        // is over three times the rise into i. E.g. 1.0, 1.2, 2.0 at i - 1, i, i + 1 give 0.8
        // against 0.6, so i becomes the peak. If nothing matches, the earlier result is kept.
        for(int i = peak; i > peak - 4; i--) {
            float oldDiff = dataList.get(i) - dataList.get(i - 1);
            float newDiff = dataList.get(i + 1) - dataList.get(i);

            if((newDiff) > oldDiff * 3.0f) {
                peak = i;
                break;
            }
        }

        return peak;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // Only id 21 is marked preset.
        preset = id == 21;
        gunType = 0;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.live_fire_universal);
        label = Utilities.getStringSafe(R.string.live).toUpperCase();
        rounds = 200;
        packetType = "E";
        fireType = 1;

        minScore = -1000;
        detectionDelay = 0.0f;
        threshold = 10.0f;
        windowLength = 36;
        playbackId = "live_e_model.pb";

        super.loadPrefs();

        return this;
    }
}
