/*
 * Configures filtered drill 100 for live fire only, without auto-advance, with a localized title
 * and an empty description.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill100 extends FilteredDrillBase {

    Drill100() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_100);
        description = "";
        drillId = 100;
        liveFireAllowed = true;
        dryFireAllowed = false;
        autoAdvance = false;
    }

}
