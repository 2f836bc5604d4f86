/*
 * Sets the fixed setup for daily drill 5: its title and description strings, auto-advance, 10
 * allowed shots and a Beep ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse5 extends DailyDrill {

    public DailyCourse5() {
        title = Utilities.getStringSafe(R.string.daily_5_title);
        description = Utilities.getStringSafe(R.string.daily_5_description);
        sequence = 5;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";

    }
}
