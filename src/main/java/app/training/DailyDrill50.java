/*
 * Defines daily drill 50 with ten shots, auto-advance on and the firstRun flag set, and leaves its
 * other fields at the DailyDrill defaults.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill50 extends DailyDrill {
    public DailyDrill50() {
        this.title = Utilities.getStringSafe(R.string.daily_50_title);
        this.description = Utilities.getStringSafe(R.string.daily_50_description);
        this.sequence = 50;
        this.autoAdvance = true;
        this.firstRun = true;
        this.defaultShotsAllowed = 10;
    }
}
