package app.detection;

/**
 * Draw-from-holster (cyronor) algorithm for CO2 fire on E packets. Detection comes from
 * Co2BlowbackDetector; only the settings here differ.
 */
public class CyronorAlgorithmC extends Co2BlowbackDetector {

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 0;
		algorithmId = id;
		name = "Cyronor C";
		label = "CYRONOR C";
		rounds = 200;
		packetType = "E";
		// CO2 uses fireType 3 with the same threshold as live fire.
		fireType = 3;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 10.0f;
		windowLength = 36;

		playbackId = "co2_e_model.pb";

		// Preferences are loaded only after every default above is set.
		super.loadPrefs();

		return this;
	}
}
