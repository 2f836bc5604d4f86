/*
 * H-packet live-fire detector built on DryFireAbDetector. Its motion window is 40 samples with a
 * fixed limit of 60 on absolute pitch and roll, and its net window is 50 samples. The trigger
 * sample must beat the samples 6 to 15 before currIndex. The peak is found against a level taken
 * from recent samples. LiveFireHShotDetector extends this class.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class LiveFireHDetector extends DryFireAbDetector {
    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        if(gangsterLenient)
            return false;

        // This is the same gangsterWindow branch as in DryFireAbDetector, and it returns before
        // the fixed checks run.
        if(gangsterWindow > 0) {
            for(int i = Math.max(currIndex - gangsterWindow - 10, 0); i < currIndex - 10; i++) {
                if(Math.abs(pitchSamples.get(i)) > gangsterPitchThresh)
                    return true;

                if(Math.abs(rollSamples.get(i)) > gangsterRollThresh)
                    return true;
            }

            return false;
        }

        // Checks currIndex - 50 to currIndex - 11, clamped at 0; handedness plays no part here.
        for(int i = Math.max(currIndex - 40 - 10, 0); i < currIndex - 10; i++) {
            if(Math.abs(pitchSamples.get(i)) > 60.0f)
                return true;

            if(Math.abs(rollSamples.get(i)) > 60.0f)
                return true;
        }

        return false;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[50];

        // The window is currIndex - 24 through currIndex + 25, so 25 later samples must be
        // buffered.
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
    public boolean checkSample(ArrayList<Float> dataList, int currIndex) {
        // Compares against currIndex - 15 to currIndex - 6, so the five samples just before
        // currIndex may exceed the candidate; e.g. currIndex 50 checks 35 to 44.
        if(dataList.get(currIndex + 1) < threshold)
            return false;

        for(int i = currIndex - 15; i < currIndex - 5; i++) {
            if(dataList.get(i) > dataList.get(currIndex + 1))
                return false;
        }

        return true;
    }

    @Override
    public int findPeak(ArrayList<Float> dataList, int currIndex) {
        int windowStart = currIndex - 5;

        // This local threshold hides the field: 0.5 plus twice the average from windowStart - 5 to
        // windowStart, so an average of 0.2 gives 0.9.
        float threshold = 0.5f + Utilities.averageRange(dataList, windowStart - 5, windowStart) * 2.0f;
        int peak = currIndex;

        // The last index from currIndex - 5 to currIndex below that level wins; if there is none,
        // the result is currIndex.
        for(int i = windowStart; i < currIndex + 1; i++) {
            if(dataList.get(i) < threshold)
                peak = i;
        }

        return peak;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // Ids 12 and 13 are presets for gunType 0 and 1; other ids clear preset and keep the
        // previous gunType.
        preset = true;
        if(id == 12)
            gunType = 0;
        else if(id == 13)
            gunType = 1;
        else
            preset = false;

        algorithmId = id;

        name = Utilities.getStringSafe(R.string.live_fire_universal);
        label = Utilities.getStringSafe(R.string.live).toUpperCase();
        rounds = 400;
        packetType = "H";
        fireType = 1;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 4.0f;
        windowLength = 26;
        playbackId = "live_h_2_model.pb";

        super.loadPrefs();

        return this;
    }
}
