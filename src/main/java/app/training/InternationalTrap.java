/*
 * Defines drill 148, a shotgun trap mode with double targets and localized title and explanation
 * text.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class InternationalTrap extends ShotgunTrainingMode {

	public InternationalTrap() {
		drillId = 148;

		title = Utilities.getStringSafe(R.string.international_trap);
		description = Utilities.getStringSafe(R.string.international_trap_explain);

		doubleTarget = true;
	}
}
