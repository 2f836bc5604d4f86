/*
 * Configures daily drill 40: average-scored over 10 shots, with a custom ready value of "Cyronor"
 * and the inherited duration.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Daily 40: average score over 10 shots from the cyronor.
 */
class Daily40Drill extends DailyDrill {

    public Daily40Drill() {
        title = Utilities.getStringSafe(R.string.daily_40_title);
        description = Utilities.getStringSafe(R.string.daily_40_description);
        sequence = 40;
        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }

}
