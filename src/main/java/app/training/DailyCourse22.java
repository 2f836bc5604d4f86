/*
 * Sets the fixed setup for daily drill 22: its title and description strings, auto-advance, 10
 * allowed shots and a Beep ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse22 extends DailyDrill {

    public DailyCourse22() {
        title = Utilities.getStringSafe(R.string.daily_22_title);
        description = Utilities.getStringSafe(R.string.daily_22_description);
        sequence = 22;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
    }

}
