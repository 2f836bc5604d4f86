/*
 * Detects dry-fire shots in stages. checkSample finds a local spike in the input, and verifyShot
 * feeds 30 samples around it to the SigmoidPredictor. allowsShot can reject weak peaks relative to
 * the strongest ones seen so far. detectWithSpeed reports recent motion using the current
 * algorithm's gangsterLenient flag. Subclasses reuse this pipeline and change only the settings in
 * createForId.
 */
package app.detection;

import app.core.SigmoidPredictor;
import app.util.DebugLog;
import app.util.Utilities;

import app.training.AppSettings;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DryFireModel extends DetectionAlgorithm {

	/**
	 * The list keeps every peak passed to allowsShot, sorted in descending order after each
	 * addition.
	 */
	public ArrayList<Float> recentPeaks = new ArrayList<>();

	@Override
	public boolean detect(ArrayList<Float> x, ArrayList<Float> y, int i) {
		return false;
	}

	@Override
	public boolean detectWithSpeed(ArrayList<Float> x, ArrayList<Float> y, ArrayList<Float> speed, int i) {

		if (DetectionAlgorithm.getCurrent().gangsterLenient) return false;
		
		// Look for spikes in X/Y
		int start = Math.max(i - 11, 0);

		// This checks samples max(i - 11, 0) to i - 2. It reports motion if any speed is positive,
		// or if its magnitude is below that of x or y.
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
		// The window runs from x at i - 14 to i + 15, so 14 samples before i and 15 after must
		// exist.
		for (int j = 0; j < 30; j++) {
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

		// For a spike, sample i + 1 must be at least threshold above the average from i - 9 to i +
		// 1, and no sample from i - 9 to i may exceed it. For example, with threshold 0.25 and an
		// average of 1.0, the sample needs at least 1.25.
		float avg = Utilities.averageRange(input, i - 9, i + 1);
		if (input.get(i + 1) < threshold + avg) {
			return false;
		}

		for (int j = i - 9; j < i + 1; j++) {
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

		// Only id 4 (gun type 0) and id 7 (gun type 1) count as presets; for any other id, preset
		// is false and gunType is left as it was.
		preset = true;
		if (id == 4) gunType = 0;
		else if (id == 7) gunType = 1;
		else preset = false;

		algorithmId = id;
		name = Utilities.getStringSafe(R.string.dry_fire_universal);
		label = Utilities.getStringSafe(R.string.dry).toUpperCase();
		rounds = 100;
		packetType = "V1";
		fireType = 2;
		minScore = 0;
		detectionDelay = 0;
		threshold = 0.25f;
		windowLength = 16;

		playbackId = "dry_model.pb";

		super.loadPrefs();
		return this;
	}


	@Override
	public boolean allowsShot(ArrayList<Float> speed, int i) {

		// The filter runs only for a gun type 0 preset when the instance, current-algorithm and
		// app-setting donna flags are all off.
		if (preset && !DetectionAlgorithm.getCurrent().donnaDisabled && gunType == 0 && !donnaDisabled && !AppSettings.getInstance().isDonnaDisabled()) {
			// Reject peaks weaker than a quarter of the average of the strongest third of recorded peaks
			float peakAhead = Math.max(Math.max(Math.max(speed.get(i + 1), speed.get(i + 2)),speed.get(i + 3)), speed.get(i + 4));
			recentPeaks.add(peakAhead);
			Collections.sort(recentPeaks, Collections.<Float>reverseOrder());
			// The new peak is averaged together with the others. For example, sorted peaks 10, 8,
			// 3, 2, 1 give topCount 5 / 3 + 1 = 2, an average of 9 and a cutoff of 2.25, so a new
			// peak of 1 is rejected.
			int topCount = (recentPeaks.size() / 3) + 1;
			float avgTopPeak = 0;
			for (int j = 0; j < topCount; j++) {
				avgTopPeak += recentPeaks.get(j);
			}
			avgTopPeak /= topCount;

			if (peakAhead < avgTopPeak * 0.25) return false;
		}

		return true;
	}
}
