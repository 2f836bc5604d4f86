package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Daily drill 48: scored by average over 10 shots, starting from the cyronor.
 */
class Daily48Drill extends DailyDrill {

    public Daily48Drill() {
        title = Utilities.getStringSafe(R.string.daily_48_title);
        description = Utilities.getStringSafe(R.string.daily_48_description);
        sequence = 48;
        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }

}
