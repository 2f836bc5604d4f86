package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Daily drill for day 42: a timed five-shot drill using a custom ready cue from the cyronor.
 */
class DailyCourse42 extends DailyDrill {

    public DailyCourse42() {
        title = Utilities.getStringSafe(R.string.daily_42_title);
        description = Utilities.getStringSafe(R.string.daily_42_description);
        sequence = 42;
        averageScore = true;
        defaultShotsAllowed = 5;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }

}
