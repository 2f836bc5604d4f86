/*
 * Detects shots in two stages. checkSample finds an upward crossing of threshold in speed, and
 * verifyShot feeds a window of speed and onset values to the shared SigmoidPredictor. The
 * position-based detect methods always return false, and findPeak keeps the candidate index as is.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class DfmxModel extends DetectionAlgorithm {

	@Override
	public boolean detect(ArrayList<Float> x, ArrayList<Float> y, int i) {
		return false;
	}

	@Override
	public boolean detectWithSpeed(ArrayList<Float> x, ArrayList<Float> y, ArrayList<Float> speed, int i) {
		return false;
	}

	@Override
	public boolean verifyShot(ArrayList<Float> speed, ArrayList<Float> onsets, int i) {

		// The 32 inputs are 25 speed samples from i - 10 to i + 14, followed by 7 onset deltas.
		float input[] = new float[32];
		int offset = 10;
		int nSpeed = 25;
		int nOnsets = 7;
		int onsetStride = 12;
		for (int j = 0; j < nSpeed; j++) {
			input[j] = speed.get(i - offset + j);
		}

		// Onset values are taken relative to the current one
		float lastVal = (Integer)(Object)onsets.get(i);
		for (int j = 0; j < nOnsets; j++) {
			// The samples fall at i - 40, i - 28, up to i + 32, so i must be at least 40 and
			// onsets must reach 32 samples past i.
			input[j + nSpeed] = (Integer)(Object)onsets.get(i - 40 + (j * onsetStride)) - lastVal;
		}

		try {
			// A predictor I/O failure is logged and the shot is rejected, not rethrown.
			return SigmoidPredictor.getInstance().predict(input) > 0.5;
		} catch (IOException e) {
			DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
			return false;
		}
	}

	@Override
	public boolean checkSample(ArrayList<Float> speed, int i) {

		// The check passes only when speed goes from at most threshold at i to at least threshold
		// at i + 1; with 0.5, for example, 0.4 then 0.7 passes, and 0.6 then 0.7 fails.
		if (speed.get(i + 1) < threshold) return false;
		if (speed.get(i) > threshold) return false;

		return true;
	}

	@Override
	public int findPeak(ArrayList<Float> speed, int i) {
		return i;
	}

	@Override
	public DetectionAlgorithm createForId(int id) {

		algorithmId = id;
		preset = false;
		gunType = 0;
		name = "DFMX";
		label = "DFMX";
		rounds = 400;
		packetType = "H";
		fireType = 2;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 0.5f;
		windowLength = 40;
		playbackId = "dfmx_2_model.pb";
		super.loadPrefs();
		return this;
	}

}
