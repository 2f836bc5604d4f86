/*
 * Configures drill 33 on top of UsmcQualDrill with 10 default shots, a default duration of 600 and
 * the Beep ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class Drill33
		extends UsmcQualDrill
{
	Drill33()
	{
        title = Utilities.getStringSafe(R.string.DRILL_NAME_33);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_33);
		drillId = 33;
		defaultDuration = 600;
		defaultShotsAllowed = 10;
        defaultReady = "Beep";
	}
}
