/*
 * E-packet dry-fire detector that extends DetectionAlgorithm directly. checkSample looks for a
 * jump above a quiet recent average, and detect and detectWithSpeed never return true. verifyShot
 * builds an 80-value net input from 50 pitch samples and 30 smoothed EPacketPipe values. Those 30
 * values are spread evenly back toward the pipe's last reset and measured from their minimum.
 */
package app.detection;

import app.bluetooth.EPacketPipe;
import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class DryFireUniversalEDetector extends DetectionAlgorithm {

    @Override
    public boolean checkSample(ArrayList<Float> dataList, int currIndex) {
        // Averages the samples from currIndex - 2 to currIndex, and a sample is rejected when that
        // average is above 1.5. Otherwise the next sample must reach the average plus threshold;
        // e.g. an average of 1.0 with threshold 0.25 needs at least 1.25.
        double avg = Utilities.averageRange(dataList, currIndex - 2, currIndex);

        if(avg > 1.5)
            return false;

        if(dataList.get(currIndex + 1) < (avg + threshold))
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

        // Find the minimum smoothed value since the last reset.
        EPacketPipe ep = EPacketPipe.getInstance2();

        // Integer division spaces 30 samples over the stretch since the reset; e.g. a reset at 100
        // and currIndex 400 give 10, so samples 400, 390, down to 110 are used.
        int resetIndex = ep.getLastResetIndex();
        int incr = (currIndex - resetIndex) / 30;

        // The minimum covers resetIndex up to currIndex - 1 and leaves currIndex out, so the value
        // at currIndex may lie below it.
        float min = ep.getSmoothedX().get(resetIndex);
        for(int i = resetIndex; i < currIndex; i++) {
            min = Math.min(min, ep.getSmoothedX().get(i));
        }

        // Grab the pitch samples.
        float[] inputSamples = new float[50 + 30];
        // Pitch runs from currIndex - 14 through currIndex + 35, so 35 later samples must exist.
        // The appended smoothed values are offsets from min divided by 12, e.g. 6 above the
        // minimum gives 0.5.
        for(int i = 0; i < 50; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 14 + i);

        // Append the smoothed samples relative to the minimum.
        for(int i = 0; i < 30; i++)
            inputSamples[i + 50] = (ep.getSmoothedX().get(currIndex - i * incr) - min) / 12.0f;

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
        // Walks back from currIndex while each sample is lower than the one after it, taking at
        // most four steps, and returns the last index reached. E.g. with currIndex 100, values 1,
        // 2, 3, 4 at 97 to 100 and 5 at 101 give 97.
        int peak = currIndex;

        for(int i = currIndex; i > currIndex - 4 && dataList.get(i) < dataList.get(i + 1); i--)
            peak = i;

        return peak;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // Only id 20 is marked preset.
        preset = id == 20;
        gunType = 0;
        algorithmId = id;

        name = Utilities.getStringSafe(R.string.dry_fire_universal);
        label = Utilities.getStringSafe(R.string.dry).toUpperCase();
        rounds = 200;
        packetType = "E";
        fireType = 2;

        minScore = -1000;
        detectionDelay = 0.0f;
        threshold = 0.25f;
        windowLength = 36;
        playbackId = "dry_e_3_model.pb";

        super.loadPrefs();

        return this;
    }
}
