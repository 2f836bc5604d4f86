/*
 * Configures filtered drill 103 for live fire only, without auto-advance, with a localized title
 * and an empty description.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill103 extends FilteredDrillBase {

    Drill103() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_103);
        description = "";
        drillId = 103;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = false;
    }

}
