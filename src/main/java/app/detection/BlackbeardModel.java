/*
 * Configures a DryFireAbDetector as gun type 1 with H packets and a fixed parameter list, leaving
 * all detection logic to the parent class.
 */
package app.detection;

public class BlackbeardModel extends DryFireAbDetector {

	@Override
	public BlackbeardModel createForId(int id) {

		preset = false;
		gunType = 1;
		algorithmId = id;
		name = "Blackbeard";
		label = "BLKBRD";
		rounds = 400;
		packetType = "H";
		fireType = 2;
		minScore = 0;
		detectionDelay = (float)0.7;

		parseValues("0.3, 31.0, 0.2, 0.2, 181.0, 38.0, 2.15, 23.0, 20.0, 0.98, 20.0, 15.0, 0.48, 15.0, 0.0");

		super.loadPrefs();
		return this;
	}
}
