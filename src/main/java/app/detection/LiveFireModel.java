/*
 * Detects live-fire shots the way DryFireModel does: a threshold spike in checkSample, then a
 * SigmoidPredictor check on 30 samples around it. Recent motion is read from this instance's own
 * gangsterLenient flag. For gun type 0, checkSample ignores the five samples just before the
 * spike, and createForId marks ids 3 and 6 as presets.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;

public class LiveFireModel extends DetectionAlgorithm {

	@Override
	public boolean detect(ArrayList<Float> x, ArrayList<Float> y, int i) {
		return false;
	}

	@Override
	public boolean detectWithSpeed(ArrayList<Float> x, ArrayList<Float> y, ArrayList<Float> speed, int i) {

		if (gangsterLenient) return false;

		// Look for spikes in X/Y
		int start = Math.max(i - 11, 0);

		// This looks at samples max(i - 11, 0) through i - 2 and reports motion on any positive
		// speed, or on a speed whose magnitude is below that of x or y.
		for (int j = start; j < i - 1; j++) {
			if (speed.get(j) > 0) {
				return true;
			} else if (Math.abs(speed.get(j)) < Math.abs(x.get(j)) || Math.abs(speed.get(j)) < Math.abs(y.get(j))) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean verifyShot(ArrayList<Float> x, ArrayList<Float> y, int i) {
		float input[] = new float[30];
		for (int j = 0; j < 30; j++) {
			// This needs 14 samples before i and 15 after it in x.
			input[j] = x.get(i - 14 + j);
		}

		try {
			return SigmoidPredictor.getInstance().predict(input) > 0.5;
		} catch (IOException e) {
			DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
			return false;
		}
	}

	@Override
	public boolean checkSample(ArrayList<Float> input, int i) {

		// Sample i + 1 must reach threshold above the mean of i - 9 through i + 1; with threshold
		// 0.5 and a mean of 2, it needs at least 2.5.
		float avg = Utilities.averageRange(input, i - 9, i + 1);
		if (input.get(i + 1) < threshold + avg) {
			return false;
		}

		// Gun type 0 does not check the samples just before the peak
		int endLocalMax = i + 1;
		// For gun type 0 the comparison stops before i - 4, so a higher value from i - 4 to i does
		// not reject the spike.
		if (gunType == 0) endLocalMax = i - 4;

		for (int j = i - 9; j < endLocalMax; j++) {
			if (input.get(j) > input.get(i + 1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int findPeak(ArrayList<Float> speed, int i) {
		return i;
	}

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = true;
		// Ids 3 and 6 map to gun types 0 and 1 as presets; any other id clears preset and keeps
		// the earlier gunType.
		if (id == 3) gunType = 0;
		else if (id == 6) gunType = 1;
		else preset = false;

		algorithmId = id;
		name = Utilities.getStringSafe(R.string.live_fire_universal);
		label = Utilities.getStringSafe(R.string.live).toUpperCase();
		rounds = 100;
		packetType = "V1";
		fireType = 1;
		minScore = 0;
		detectionDelay = 0;
		threshold = 0.5f;
		windowLength = 16;

		playbackId = "live_model.pb";

		super.loadPrefs();
		return this;
	}
}
