/*
 * Configures filtered drill 107 for live fire only, without auto-advance; the description is left
 * as the base class sets it.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill107 extends FilteredDrillBase {

    Drill107() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_107);
        drillId = 107;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = false;
    }

}
