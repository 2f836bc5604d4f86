/*
 * Configures the DryFireModel pipeline for CO2 blowback on V1 packets. Because preset is false,
 * allowsShot never applies its peak filter. A threshold of 1.0 requires a larger rise above the
 * recent average than the parent's 0.25.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

public class BlowbackModel extends DryFireModel {

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 0;
		algorithmId = id;
		name = Utilities.getStringSafe(R.string.co2_blowback);
		label = Utilities.getStringSafe(R.string.co2).toUpperCase();
		rounds = 100;
		packetType = "V1";
		fireType = 3;
		minScore = 0;
		detectionDelay = 0;
		
		threshold = 1.0f;
		windowLength = 16;

		playbackId = "blowback_model.pb";

		super.loadPrefs();
		
		return this;
	}
}
