/*
 * Configures daily drill 30 to auto advance, with 10 shots and a ready value of "Beep".
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily30Drill extends DailyDrill {

    public Daily30Drill() {
        title = Utilities.getStringSafe(R.string.daily_30_title);
        description = Utilities.getStringSafe(R.string.daily_30_description);
        sequence = 30;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
    }

}
