/*
 * Drill 32, a UsmcQualDrill preset with a defaultDuration of 60, ten default shots and "Beep" as
 * the default ready.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class TimedDrill32 extends UsmcQualDrill {
	TimedDrill32() {
		title = Utilities.getStringSafe(R.string.DRILL_NAME_32);
		description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_32);
		drillId = 32;
		defaultDuration = 60f;
		defaultShotsAllowed = 10;
		defaultReady ="Beep";
	}
}
