/*
 * Configures daily drill 24 with auto-advance, a cadence of 1, 10 allowed shots, a Beep ready cue
 * and a duration of 35; isSpotter always returns true.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyCourse24 extends DailyDrill {

    public DailyCourse24() {
        title = Utilities.getStringSafe(R.string.daily_24_title);
        description = Utilities.getStringSafe(R.string.daily_24_description);
        sequence = 24;
        autoAdvance = true;

        defaultCadence = 1f;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
        defaultDuration = 35f;
    }

    @Override
    public boolean isSpotter() {
        return true;
    }
}
