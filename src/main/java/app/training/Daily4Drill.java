/*
 * Sets up daily drill 4 with auto-advance, 10 shots by default and a "Beep" ready cue, and
 * inherits everything else.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import com.velrazo.croberts.mantis.R;

class Daily4Drill extends DailyDrill
{
    public Daily4Drill() {
        title = getStringSafe(R.string.daily_4_title);
        description = getStringSafe(R.string.daily_4_description);
        sequence = 4;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
    }
}
