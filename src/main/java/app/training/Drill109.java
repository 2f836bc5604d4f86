/*
 * Sets up filtered drill 109 as a live-fire-only drill that advances by itself and has no
 * description.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class Drill109 extends FilteredDrillBase {

    Drill109() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_109);
        description = "";
        drillId = 109;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = true;
    }

}
