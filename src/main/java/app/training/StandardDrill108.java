/*
 * Drill 108: live fire only, no auto-advance, a resource title and an empty description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class StandardDrill108 extends FilteredDrillBase {
	StandardDrill108() {
		title = Utilities.getStringSafe(R.string.DRILL_NAME_108);
		description = "";
		drillId = 108;
		dryFireAllowed = false;
		liveFireAllowed = true;
		autoAdvance = false;
	}
}
