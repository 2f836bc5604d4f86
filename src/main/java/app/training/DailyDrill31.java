/*
 * Daily challenge 31: a DailyDrill with resource text, ten shots by default, and the averageScore
 * flag set.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill31 extends DailyDrill {
	public DailyDrill31() {
		title = Utilities.getStringSafe(R.string.daily_31_title);
		description = Utilities.getStringSafe(R.string.daily_31_description);
		sequence = 31;
		averageScore = true;
		defaultShotsAllowed = 10;
	}
}
