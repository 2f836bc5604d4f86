/*
 * Configures drill 29 on the UsmcQualDrill base: localized text, a default duration of 300 (5 *
 * 60), five shots allowed and a "Beep" ready.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill29 extends UsmcQualDrill {

    Drill29() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_29);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_29);
        drillId = 29;
        defaultDuration = 5 * 60;
        defaultShotsAllowed = 5;
        defaultReady = "Beep";
    }

}
