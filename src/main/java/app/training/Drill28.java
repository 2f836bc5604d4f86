/*
 * Configures drill 28 from the UsmcQualDrill base with a 300-second duration, 5 shots and a "Beep"
 * ready value.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill28 extends UsmcQualDrill {

    Drill28() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_28);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_28);
        drillId = 28;
        defaultDuration = 300.0f;
        defaultShotsAllowed = 5;
        defaultReady = "Beep";
    }

}
