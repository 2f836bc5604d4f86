/*
 * Defines daily drill 47 with ten shots, auto-advance on and the firstRun flag set, and leaves its
 * other fields at the DailyDrill defaults.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill47 extends DailyDrill {
    public DailyDrill47() {
        this.title = Utilities.getStringSafe(R.string.daily_47_title);
        this.description = Utilities.getStringSafe(R.string.daily_47_description);
        this.sequence = 47;
        this.autoAdvance = true;
        this.firstRun = true;
        this.defaultShotsAllowed = 10;
    }
}
