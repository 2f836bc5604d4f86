/*
 * Configures daily drill 6 to auto advance with 10 shots, leaving the other settings at
 * DailyDrill's values.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily6Drill extends DailyDrill {

    public Daily6Drill() {
        title = Utilities.getStringSafe(R.string.daily_6_title);
        description = Utilities.getStringSafe(R.string.daily_6_description);
        sequence = 6;
        autoAdvance = true;
        defaultShotsAllowed = 10;
    }

}
