/*
 * Defines drill 101 as a filtered drill with live fire only, no description, and auto-advance
 * turned off.
 */
package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class Drill101
        extends FilteredDrillBase
{
    Drill101()
    {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_101);
        description = "";
        drillId = 101;
        liveFireAllowed = true;
		dryFireAllowed = false;
        autoAdvance = false;
    }
}
