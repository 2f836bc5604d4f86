/*
 * Sets up daily drill sequence 1 as unscored and auto-advancing, with ten shots over a 50-second
 * default duration and a beep start.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill2 extends DailyDrill {

    public DailyDrill2() {
        title = Utilities.getStringSafe(R.string.daily_1_title);
        description = Utilities.getStringSafe(R.string.daily_1_description);
        sequence = 1;
        autoAdvance = true;
        scored = false;

        defaultShotsAllowed = 10;
        defaultDuration = 50.0f;
        defaultReady = "Beep";
    }
}
