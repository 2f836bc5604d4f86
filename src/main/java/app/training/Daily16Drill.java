/*
 * Configures daily drill 16: average-scored, 10 shots, an 8-second duration, and a custom ready
 * value of "Beep".
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily16Drill extends DailyDrill {

    public Daily16Drill() {
        title = Utilities.getStringSafe(R.string.daily_16_title);
        description = Utilities.getStringSafe(R.string.daily_16_description);
        sequence = 16;
        averageScore = true;
        defaultShotsAllowed = 10;
        defaultDuration = 8.0f;
        useCustomReady = true;
        defaultReady = "Beep";
    }

}
