/*
 * Sets the fixed setup for daily drill 38: its title and description strings, auto-advance, 20
 * allowed shots and a Beep ready cue.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse38 extends DailyDrill {

    public DailyCourse38() {
        title = Utilities.getStringSafe(R.string.daily_38_title);
        description = Utilities.getStringSafe(R.string.daily_38_description);
        sequence = 38;
        autoAdvance = true;
        defaultShotsAllowed = 20;
        defaultReady = "Beep";
    }

}
