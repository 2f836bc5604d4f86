/*
 * Configures daily drill 43 as an averaged five-shot drill that uses the Beep cue as its custom
 * ready signal.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill43 extends DailyDrill {

    public DailyDrill43() {
        super();
        this.title = Utilities.getStringSafe(R.string.daily_43_title);
        this.description = Utilities.getStringSafe(R.string.daily_43_description);
        this.sequence = 43;
        this.averageScore = true;
        this.defaultShotsAllowed = 5;

        this.useCustomReady = true;
        this.defaultReady = "Beep";
    }
}
