/*
 * Drill 30, a UsmcQualDrill preset with a defaultDuration of 60, ten default shots and "Beep" as
 * the default ready.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TimedDrill30 extends UsmcQualDrill {
	TimedDrill30() {
		title = Utilities.getStringSafe(R.string.DRILL_NAME_30);
		description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_30);
		drillId = 30;
		defaultDuration = 60f;
		defaultShotsAllowed = 10;
		defaultReady ="Beep";
	}
}
