/*
 * Drives shot detection from an externally set hold-frame count instead of motion samples.
 * checkSample fires while the count is positive, and findPeak places the shot 22 samples before
 * the hold began. verifyShot clears the count, so findPeak must run before verifyShot or it loses
 * the offset.
 */
package app.detection;

import java.util.ArrayList;

public class BlackbeardXModel extends DryFireAbDetector {

	/**
	 * Set only through setHoldFrames and cleared by verifyShot; zero means no pending shot.
	 */
	private int holdFrames = 0;

	public void setHoldFrames(int holdFrames) {
		this.holdFrames = holdFrames;
	}

	@Override
	public boolean detect(ArrayList<Float> x, ArrayList<Float> y, int i) {
		return false;
	}

	@Override
	public boolean isAccepted(ArrayList<Float> speed, ArrayList<Float> onsets, int i) {
		return true;
	}

	@Override
	public boolean verifyShot(ArrayList<Float> speed, ArrayList<Float> onsets, int i) {
		holdFrames = 0;
		return true;
	}

	@Override
	public boolean checkSample(ArrayList<Float> speed, int i) {
		return holdFrames > 0;
	}

	@Override
	public int findPeak(ArrayList<Float> speed, int i) {
		// For example, i = 100 with holdFrames = 5 gives 73.
		return i - holdFrames - 22;
	}

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		algorithmId = id;
		name = "Blackbeard X";
		label = "BRD X";
		rounds = 400;
		packetType = "H";
		fireType = 2;
		minScore = 0;
		detectionDelay = 0;
		threshold = 1;
		gunType = 1;

		super.loadPrefs();
		return this;
	}

	@Override
	public boolean requiresBbx() {
		return true;
	}
}
