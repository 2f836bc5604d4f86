/*
 * Configures a shotgun training mode as drill 147, with a localized title and description and
 * doubleTarget set.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class AmericanTrapDrill extends ShotgunTrainingMode {

    public AmericanTrapDrill() {
        super();
        drillId = 147;
        title = Utilities.getStringSafe(R.string.american_trap);
        description = Utilities.getStringSafe(R.string.american_trap_explain);
        doubleTarget = true;
    }

}
