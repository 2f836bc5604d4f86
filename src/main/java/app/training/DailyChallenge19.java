package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyChallenge19 extends DailyDrill {
    /**
     * Ten-shot daily challenge from the cyronor, averaged, with a default duration of 10.
     */
    public DailyChallenge19() {
        super();
        title = Utilities.getStringSafe(R.string.daily_19_title);
        description = Utilities.getStringSafe(R.string.daily_19_description);
        sequence = 19;
        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
        defaultDuration = 10;
    }
}
