package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Daily 2 does not auto advance; it uses 10 shots, a 5 second duration and a cyronor start.
 */
class Daily2Drill extends DailyDrill {

    public Daily2Drill() {
        title = Utilities.getStringSafe(R.string.daily_2_title);
        description = Utilities.getStringSafe(R.string.daily_2_description);
        sequence = 2;
        autoAdvance = false;
        averageScore = true;
        defaultShotsAllowed = 10;
        defaultReady = "Cyronor";
        defaultDuration = 5.0f;
        useCustomReady = true;
    }

}
