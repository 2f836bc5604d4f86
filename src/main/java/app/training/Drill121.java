/*
 * Configures filtered drill 121 for dry fire only, with auto advance and an empty description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill121 extends FilteredDrillBase {

    Drill121() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_121);
        description = "";
        drillId = 121;
        dryFireAllowed = true;
        liveFireAllowed = false;
        autoAdvance = true;
    }

}
