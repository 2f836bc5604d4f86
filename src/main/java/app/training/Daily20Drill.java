/*
 * Configures daily drill 20: average-scored, 10 shots, a 60-second duration, and a default ready
 * value of "Beep".
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily20Drill extends DailyDrill {

    public Daily20Drill() {
        title = Utilities.getStringSafe(R.string.daily_20_title);
        description = Utilities.getStringSafe(R.string.daily_20_description);
        sequence = 20;
        averageScore = true;
        defaultShotsAllowed = 10;
        defaultReady = "Beep";
        defaultDuration = 60.0f;
    }

}
