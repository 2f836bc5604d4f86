/*
 * Registers drill 120 under FilteredDrillBase as a dry-fire-only drill with auto-advance, a
 * resource title and an empty description.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill120 extends FilteredDrillBase {
    Drill120() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_120);
        this.description = "";
        this.drillId = 120;
        this.dryFireAllowed = true;
        this.liveFireAllowed = false;
        this.autoAdvance = true;
    }
}
