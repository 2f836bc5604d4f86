/*
 * Configures daily drill 14: average-scored, 10 shots, a 10-second duration, and a custom ready
 * value of "Beep".
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily14Drill extends DailyDrill {

    public Daily14Drill() {
        title = Utilities.getStringSafe(R.string.daily_14_title);
        description = Utilities.getStringSafe(R.string.daily_14_description);
        sequence = 14;
        averageScore = true;
        defaultShotsAllowed = 10;
        defaultDuration = 10.0f;
        useCustomReady = true;
        defaultReady = "Beep";
    }

}
