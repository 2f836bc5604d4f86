/*
 * Sets up daily drill 41 to average scores at a slow cadence over 10 shots by default, with custom
 * ready enabled and a "Beep" ready cue.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import com.velrazo.croberts.mantis.R;

class Daily41Drill extends DailyDrill
{
    public Daily41Drill() {
        title = getStringSafe(R.string.daily_41_title);
        description = getStringSafe(R.string.daily_41_description);
        sequence = 41;
        averageScore = true;
        slowCadence = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Beep";
    }
}
