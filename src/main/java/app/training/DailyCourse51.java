/*
 * Configures daily drill 51 with its strings, auto-advance and 10 allowed shots, and leaves the
 * ready cue at its inherited default.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse51 extends DailyDrill {

    public DailyCourse51() {
        title = Utilities.getStringSafe(R.string.daily_51_title);
        description = Utilities.getStringSafe(R.string.daily_51_description);
        sequence = 51;
        autoAdvance = true;
        defaultShotsAllowed = 10;
    }

}
