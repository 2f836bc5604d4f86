/*
 * Daily challenge 12: a DailyDrill with resource text, auto-advance on, and five shots by default.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill12 extends DailyDrill {
	public DailyDrill12() {
		title = Utilities.getStringSafe(R.string.daily_12_title);
		description = Utilities.getStringSafe(R.string.daily_12_description);
		sequence = 12;
		autoAdvance = true;
		defaultShotsAllowed = 5;
	}
}
