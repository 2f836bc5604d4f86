package app.detection;

/**
 * Draw-from-holster (cyronor) algorithm for dry fire on E packets. Detection comes from
 * DryFireUniversalEDetector; only the settings here differ.
 */
public class CyronorAlgorithmA extends DryFireUniversalEDetector {

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 0;
		algorithmId = id;
		name = "Cyronor A";
		label = "CYRONOR A";
		rounds = 200;
		packetType = "E";
		// fireType is 2 here; the live fire variant uses 1 and the CO2 variant 3.
		fireType = 2;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 0.25f;
		windowLength = 36;

		playbackId = "dry_e_3_model.pb";

		// Preferences are loaded only after every default above is set.
		super.loadPrefs();

		return this;
	}
}
