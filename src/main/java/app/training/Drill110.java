/*
 * Configures drill 110 as a live-fire-only filtered drill with a localized name, an empty
 * description, automatic advance and five shots by default.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill110 extends FilteredDrillBase {


    Drill110() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_110);
        description = "";
        drillId = 110;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = true;
        defaultShotsAllowed = 5;
    }


}
