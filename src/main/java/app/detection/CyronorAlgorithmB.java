package app.detection;

/**
 * Draw-from-holster (cyronor) algorithm for live fire on E packets. Detection comes from
 * LiveFireEDetector; only the settings here differ.
 */
public class CyronorAlgorithmB extends LiveFireEDetector {

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 0;
		algorithmId = id;
		name = "Cyronor B";
		label = "CYRONOR B";
		rounds = 200;
		packetType = "E";
		// Live fire uses a threshold of 10 where the dry fire variant uses 0.25.
		fireType = 1;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 10.0f;
		windowLength = 36;

		playbackId = "live_e_model.pb";

		// Preferences are loaded only after every default above is set.
		super.loadPrefs();

		return this;
	}
}
