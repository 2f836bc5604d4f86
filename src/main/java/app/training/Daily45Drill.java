/*
 * Configures daily drill 45: average-scored over 10 shots, with a custom ready value of "Cyronor"
 * and the inherited duration.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Daily 45: average score over 10 shots, starting from the cyronor.
 */
class Daily45Drill extends DailyDrill {

    public Daily45Drill() {
        title = Utilities.getStringSafe(R.string.daily_45_title);
        description = Utilities.getStringSafe(R.string.daily_45_description);
        sequence = 45;
        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }

}
