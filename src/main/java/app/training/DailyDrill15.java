/*
 * Daily challenge 15: a DailyDrill with resource text, auto-advance on, and ten shots by default.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill15 extends DailyDrill {
	public DailyDrill15() {
		title = Utilities.getStringSafe(R.string.daily_15_title);
		description = Utilities.getStringSafe(R.string.daily_15_description);
		sequence = 15;
		autoAdvance = true;
		defaultShotsAllowed = 10;
	}
}
