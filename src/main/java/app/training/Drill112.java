/*
 * Sets up filtered drill 112 as a live-fire-only, auto-advancing drill that defaults to fifteen
 * shots.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class Drill112 extends FilteredDrillBase {

    Drill112() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_112);
        description = "";
        drillId = 112;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = true;
        defaultShotsAllowed = 15;
    }


}
