/*
 * Configures cadence drill 24 with a localized title and description and a default cadence of 1.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill24 extends CadenceDrill {
    Drill24() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_24);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_24);
        drillId = 24;
        defaultCadence = 1;
    }
}
