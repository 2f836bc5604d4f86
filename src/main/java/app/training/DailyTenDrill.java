/*
 * Sets up the tenth daily drill like the eighth but with sequence 10 and a custom ready cue,
 * "Beep", turned on by default.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class DailyTenDrill extends DailyDrill {
    public DailyTenDrill() {
        title = Utilities.getStringSafe(R.string.daily_10_title);
        description = Utilities.getStringSafe(R.string.daily_10_description);
        sequence = 10;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Beep";
    }
}
