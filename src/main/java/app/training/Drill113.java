/*
 * Sets up filtered drill 113 as live-fire only and auto-advancing, with a 15-shot default and no
 * description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill113 extends FilteredDrillBase {

	Drill113() {

		title = Utilities.getStringSafe(R.string.DRILL_NAME_113);
		description = "";
		drillId = 113;
		dryFireAllowed = false;
		liveFireAllowed = true;
		autoAdvance = true;
		defaultShotsAllowed = 15;
	}
}
