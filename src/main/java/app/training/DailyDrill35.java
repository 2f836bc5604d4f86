/*
 * Daily challenge 35: a DailyDrill with resource text, auto-advance on, one default shot, and
 * "Beep" as the default ready.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill35 extends DailyDrill {
	public DailyDrill35() {
		title = Utilities.getStringSafe(R.string.daily_35_title);
		description = Utilities.getStringSafe(R.string.daily_35_description);
		sequence = 35;
		autoAdvance = true;
		defaultShotsAllowed = 1;
		defaultReady = "Beep";
	}
}
