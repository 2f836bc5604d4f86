/*
 * Configures filtered drill 115 for dry fire only, with auto advance and an empty description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill115 extends FilteredDrillBase {

    Drill115() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_115);
        description = "";
        drillId = 115;
        dryFireAllowed = true;
        liveFireAllowed = false;
        autoAdvance = true;
    }

}
