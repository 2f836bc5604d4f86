/*
 * Configures filtered drill 106 for live fire only, without auto advance, and with an empty
 * description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill106 extends FilteredDrillBase {

    Drill106() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_106);
        description = "";
        drillId = 106;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = false;
    }

}
