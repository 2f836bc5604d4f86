/*
 * Sets the fixed setup for daily drill 28: its title and description strings, auto-advance, 10
 * allowed shots and a Beep ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse28 extends DailyDrill {

    public DailyCourse28() {
        title = Utilities.getStringSafe(R.string.daily_28_title);
        description = Utilities.getStringSafe(R.string.daily_28_description);
        sequence = 28;
        autoAdvance = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
    }

}
