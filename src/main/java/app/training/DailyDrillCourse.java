/*
 * Sets up a daily drill entirely through inherited fields: resource title and description,
 * sequence 21, automatic advance, five shots, a "Beep" ready cue and duration 20.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyDrillCourse extends DailyDrill {
    public DailyDrillCourse() {
        title = Utilities.getStringSafe(R.string.daily_21_title);
        description = Utilities.getStringSafe(R.string.daily_21_description);
        sequence = 21;
        autoAdvance = true;
        defaultShotsAllowed = 5;
        defaultReady = "Beep";
        defaultDuration = 20;
    }
}
