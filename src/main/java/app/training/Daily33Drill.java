/*
 * Configures daily drill 33 to auto advance with 5 shots, leaving the other settings at their
 * inherited values.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily33Drill extends DailyDrill {

    public Daily33Drill() {
        title = Utilities.getStringSafe(R.string.daily_33_title);
        description = Utilities.getStringSafe(R.string.daily_33_description);
        sequence = 33;
        autoAdvance = true;
        defaultShotsAllowed = 5;
    }

}
