/*
 * Sets up drill 105 as a filtered drill that allows only live fire, has an empty description and
 * does not auto-advance.
 */
package app.training;

import com.velrazo.croberts.mantis.R;
import app.util.Utilities;

class Drill105
        extends FilteredDrillBase
{
    Drill105()
    {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_105);
        description = "";
        drillId = 105;
        dryFireAllowed = false;
        liveFireAllowed = true;
        autoAdvance = false;
    }
}
