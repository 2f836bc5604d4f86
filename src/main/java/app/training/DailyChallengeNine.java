/*
 * Sets up daily drill number nine with a localized title and description, auto-advance, and 10
 * shots allowed by default.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyChallengeNine extends DailyDrill {
    public DailyChallengeNine() {
        this.title = Utilities.getStringSafe(R.string.daily_9_title);
        this.description = Utilities.getStringSafe(R.string.daily_9_description);
        this.sequence = 9;
        this.autoAdvance = true;
        this.defaultShotsAllowed = 10;
    }


}
