/*
 * Reuses the DryFireModel pipeline with a lower spike threshold of 0.1, so checkSample accepts
 * smaller rises. Because preset is always false, the allowsShot peak filter is skipped. Only ids 8
 * and 9 set gunType.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

public class HighSensitivityModel extends DryFireModel {

	@Override
	public DetectionAlgorithm createForId(int id) {
		preset = false;

		// Id 8 selects gun type 0 and id 9 selects gun type 1; any other id keeps the previous
		// gunType.
		if (id == 8) gunType = 0;
		else if (id == 9) gunType = 1;

		algorithmId = id;
		name = Utilities.getStringSafe(R.string.dry_fire_high_sensitivity);
		label = Utilities.getStringSafe(R.string.high_sensitivity_short_name).toUpperCase();
		rounds = 100;
		packetType = "V1";
		fireType = 2;
		minScore = 50;
		detectionDelay = 0;
		threshold = 0.1f;
		windowLength = 16;

		playbackId = "dry_high_sensitivity_model.pb";

		super.loadPrefs();
		return this;
	}
}
