/*
 * Sets up drill 117 as a dry-fire-only filtered drill with an empty description and auto-advance
 * on.
 */
package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class Drill117
		extends FilteredDrillBase
{
	Drill117()
	{
        title = Utilities.getStringSafe(R.string.DRILL_NAME_117);
        description = "";
		drillId = 117;
		dryFireAllowed = true;
    	liveFireAllowed = false;
    	autoAdvance = true;
	}
}
