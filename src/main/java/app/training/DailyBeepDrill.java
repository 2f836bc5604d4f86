/*
 * Sets up daily drill 34 with an averaged score, slow cadence, ten shots by default and a custom
 * "Beep" ready cue.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class DailyBeepDrill extends DailyDrill {

    public DailyBeepDrill() {
        super();
        title = Utilities.getStringSafe(R.string.daily_34_title);
        description = Utilities.getStringSafe(R.string.daily_34_description);
        sequence = 34;
        averageScore = true;

        slowCadence = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Beep";
    }
}
