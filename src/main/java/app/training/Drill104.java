/*
 * Defines drill 104, a live-fire-only drill with an empty description that does not auto-advance.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill104 extends FilteredDrillBase
{
    Drill104 ()
    {
        this.title = Utilities.getStringSafe (R.string.DRILL_NAME_104);
        this.description = "";
        this.drillId = 104;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.autoAdvance = false;
    }
}
