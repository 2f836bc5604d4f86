/*
 * Scores archery movement from position history: averages taken 40 to 10 samples back flag
 * disturbance. A shot is detected when speed rises through 7, and is placed back at the last rise
 * through 1. Every candidate passes verifyShot. createForId fills in the archery settings and then
 * calls loadPrefs.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class ArcheryModel extends DetectionAlgorithm {

	@Override
	public boolean detect(ArrayList<Float> x, ArrayList<Float> y, int i) {
		
		if (gangsterLenient) return false;
		
		// The x and y averages cover from 40 samples back to 10 samples back, clipped at 0; for
		// example, i = 25 averages samples 0 to 15.
		int start = i - 30 - 10;
		start = Math.max(start, 0);
		
		if (Utilities.averageRange(x, start, i - 10) > 50) {
			return true;
		}
		float avgY = Utilities.averageRange(y, Math.max(start, 0), i - 10);
		
		if (avgY > 60 || avgY < -60) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean detectWithSpeed(ArrayList<Float> x, ArrayList<Float> y, ArrayList<Float> speed, int i) {
		return false;
	}

	@Override
	public boolean verifyShot(ArrayList<Float> speed, ArrayList<Float> blah, int i) {
		return true;
	}

	@Override
	public boolean checkSample(ArrayList<Float> speed, int i) {
		if (speed.get(i) < 7 && speed.get(i + 1) > 7) return true;
		else return false;
	}

	@Override
	public int findPeak(ArrayList<Float> speed, int i) {
		// Takes the first rise through 1 among the 20 samples before i, or returns i unchanged if
		// there is none; for example, speeds 0.5 then 1.3 at i - 15 and i - 14 give i - 15. This
		// needs i >= 20.
		for (int j = i - 20; j < i; j++) {
			if (speed.get(j) < 1 && speed.get(j + 1) > 1) {
				i = j;
				break;
			}
		}

		return i;
	}

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 6;
		algorithmId = id;
		name = Utilities.getStringSafe(R.string.archery);
		label = Utilities.getStringSafe(R.string.archery);
		rounds = 400;
		packetType = "H";
		minScore = 0;
		detectionDelay = 2;
		threshold = 0;
		windowLength = 12;

		super.loadPrefs();
		return this;
	}

}
