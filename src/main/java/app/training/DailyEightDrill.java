/*
 * Sets up the eighth daily drill with localized text, sequence number 8, auto-advance turned on
 * and ten shots allowed by default.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class DailyEightDrill extends DailyDrill {
    public DailyEightDrill() {
        title = Utilities.getStringSafe(R.string.daily_8_title);
        description = Utilities.getStringSafe(R.string.daily_8_description);
        sequence = 8;
        autoAdvance = true;
        defaultShotsAllowed = 10;
    }
}
