/*
 * Defines daily drill 27 with five shots, an averaged score and a custom ready cue of "Beep", and
 * reads its title and description from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill27 extends DailyDrill {
    public DailyDrill27() {
        this.title = Utilities.getStringSafe(R.string.daily_27_title);
        this.description = Utilities.getStringSafe(R.string.daily_27_description);
        this.sequence = 27;
        this.averageScore = true;
        this.defaultShotsAllowed = 5;
        this.useCustomReady = true;
        this.defaultReady = "Beep";
    }
}
