/*
 * Configures drill 27 on the UsmcQualDrill base: localized text, a default duration of 300 (5 *
 * 60), five shots allowed and a "Beep" ready.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill27 extends UsmcQualDrill {

    Drill27() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_27);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_27);
        drillId = 27;
        defaultDuration = 5 * 60;
        defaultShotsAllowed = 5;
        defaultReady = "Beep";
    }

}
