/*
 * Runs the same two-stage check as DfmxModel but for E packets: an upward threshold crossing in
 * speed, then a SigmoidPredictor verdict on speed and onset values. This version uses a finer
 * onset window. The position-based detect methods always return false, and findPeak returns the
 * candidate index as is.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class DfmxeModel extends DetectionAlgorithm {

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

		// Input: 25 speed samples followed by 14 onset deltas with a stride of 6

		float input[] = new float[39];
		int offset = 10;
		int nSpeed = 25;
		int nOnsets = 14;
		int onsetStride = 6;
		for (int j = 0; j < nSpeed; j++) {
			input[j] = speed.get(i - offset + j);
		}

		// Every onset value becomes a difference from the onset at i.
		float lastVal = (Integer)(Object)onsets.get(i);
		for (int j = 0; j < nOnsets; j++) {
			// The onsets come from i - 40 up to i + 38 in steps of 6, so i must be at least 40 and
			// onsets must reach 38 samples past i.
			input[j + nSpeed] = (Integer)(Object)onsets.get(i - 40 + (j * onsetStride)) - lastVal;
		}

		try {
			// The shot is accepted when the sigmoid output is above 0.5; an IOException is logged
			// and counts as a rejection.
			return SigmoidPredictor.getInstance().predict(input) > 0.5;
		} catch (IOException e) {
			DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
			return false;
		}
	}

	@Override
	public boolean checkSample(ArrayList<Float> speed, int i) {

		// The sample passes only if speed is at most threshold at i and at least threshold at i +
		// 1.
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
		rounds = 200;
		packetType = "E";
		fireType = 2;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 0.5f;
		windowLength = 40;
		playbackId = "dfmxe_2_model.pb";
		super.loadPrefs();
		return this;
	}
}
