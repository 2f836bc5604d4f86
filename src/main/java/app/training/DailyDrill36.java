/*
 * Defines daily drill 36 with five shots at slow cadence, no averaging and no auto-advance, and a
 * custom "Beep" ready cue; its title and description come from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill36 extends DailyDrill {
    public DailyDrill36() {
        this.title = Utilities.getStringSafe(R.string.daily_36_title);
        this.description = Utilities.getStringSafe(R.string.daily_36_description);
        this.sequence = 36;
        this.averageScore = false;
        this.autoAdvance = false;
        this.slowCadence = true;
        this.defaultShotsAllowed = 5;
        this.useCustomReady = true;
        this.defaultReady = "Beep";
    }
}
