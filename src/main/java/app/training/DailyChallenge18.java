/*
 * Configures daily drill 18 with a localized title and description, auto-advance on, and ten shots
 * allowed by default.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyChallenge18 extends DailyDrill {
    public DailyChallenge18() {
        super();
        title = Utilities.getStringSafe(R.string.daily_18_title);
        description = Utilities.getStringSafe(R.string.daily_18_description);
        sequence = 18;
        autoAdvance = true;
        defaultShotsAllowed = 10;
    }
}
