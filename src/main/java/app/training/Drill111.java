/*
 * Sets up filtered drill 111 as a live-fire-only, auto-advancing drill that defaults to five
 * shots.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class Drill111 extends FilteredDrillBase {

    Drill111() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_111);
        description = "";
        drillId = 111;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = true;
        defaultShotsAllowed = 5;
    }

}
