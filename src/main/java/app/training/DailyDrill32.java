/*
 * Defines daily drill 32 with five shots and auto-advance on, and sets a "Beep" ready value
 * without turning on useCustomReady.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill32 extends DailyDrill {
    public DailyDrill32() {
        this.title = Utilities.getStringSafe(R.string.daily_32_title);
        this.description = Utilities.getStringSafe(R.string.daily_32_description);
        this.sequence = 32;
        this.autoAdvance = true;
        this.defaultShotsAllowed = 5;
        this.defaultReady = "Beep";
    }
}
