/*
 * Configures filtered drill 114 for dry fire only, with auto advance and an empty description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill114 extends FilteredDrillBase {

    Drill114() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_114);
        description = "";
        drillId = 114;
        dryFireAllowed = true;
        liveFireAllowed = false;
        autoAdvance = true;
    }

}
