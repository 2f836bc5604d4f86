/*
 * Sets the title and description for daily drill 3, with auto-advance and 15 shots by default;
 * everything else is inherited from DailyDrill.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import com.velrazo.croberts.mantis.R;

class Daily3Drill extends DailyDrill
{
    public Daily3Drill() {
        title = getStringSafe(R.string.daily_3_title);
        description = getStringSafe(R.string.daily_3_description);
        sequence = 3;
        autoAdvance = true;
        defaultShotsAllowed = 15;
    }
}
