/*
 * Configures daily drill 7 with a localized title and description, auto-advance, a 10-shot default
 * and a "Beep" ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

class DailyDrill7 extends DailyDrill {

	public DailyDrill7() {

		title = app.util.Utilities.getStringSafe(R.string.daily_7_title);
		description = app.util.Utilities.getStringSafe(R.string.daily_7_description);
		sequence = 7;
		autoAdvance = true;
		defaultShotsAllowed = 10;
		defaultReady = "Beep";
	}
}
