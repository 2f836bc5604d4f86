/*
 * Configures the DryFireUniversalEDetector for close-contact use, with E packets, 200 rounds, a
 * window of 36 and a minimum score of -1000. Settings are assigned first, and then loadPrefs is
 * called.
 */
package app.detection;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

public class CloseContactModel extends DryFireUniversalEDetector {

	@Override
	public DetectionAlgorithm createForId(int id) {

		preset = false;
		gunType = 0;
		algorithmId = id;
		name = Utilities.getStringSafe(R.string.close_contact);
		label = "CLOSE";
		label = label.toUpperCase();
		rounds = 200;
		packetType = "E";
		fireType = 2;
		minScore = -1000;
		detectionDelay = 0;
		threshold = 0.25f;
		windowLength = 36;

		playbackId = "close_contact_model.pb";

		super.loadPrefs();

		return this;
	}
}
