/*
 * Configures drill 31 on the UsmcQualDrill base: localized text, a default duration of 300 (5 *
 * 60), five shots allowed and a "Beep" ready.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill31 extends UsmcQualDrill {

    Drill31() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_31);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_31);
        drillId = 31;
        defaultDuration = 5 * 60;
        defaultShotsAllowed = 5;
        defaultReady = "Beep";
    }

}
