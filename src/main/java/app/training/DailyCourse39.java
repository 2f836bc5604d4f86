/*
 * Configures daily drill 39 with its strings, auto-advance and 10 allowed shots, and leaves the
 * ready cue at its inherited default.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse39 extends DailyDrill {

    public DailyCourse39() {
        title = Utilities.getStringSafe(R.string.daily_39_title);
        description = Utilities.getStringSafe(R.string.daily_39_description);
        sequence = 39;
        autoAdvance = true;
        defaultShotsAllowed = 10;
    }

}
