/*
 * Configures cadence drill 23 with a localized title and description and a default cadence of 2.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill23 extends CadenceDrill {
    Drill23() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_23);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_23);
        drillId = 23;
        defaultCadence = 2;
    }
}
