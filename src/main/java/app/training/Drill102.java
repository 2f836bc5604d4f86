/*
 * Configures filtered drill 102 for live fire only, without auto-advance, with a localized title
 * and an empty description.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill102 extends FilteredDrillBase {

    Drill102() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_102);
        description = "";
        drillId = 102;
        liveFireAllowed = true;
        dryFireAllowed = false;
        autoAdvance = false;
    }

}
