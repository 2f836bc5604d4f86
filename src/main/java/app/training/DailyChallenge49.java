package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyChallenge49 extends DailyDrill {
    /**
     * Ten-shot daily challenge, scored as an average, started from the cyronor.
     */
    public DailyChallenge49() {
        super();
        title = Utilities.getStringSafe(R.string.daily_49_title);
        description = Utilities.getStringSafe(R.string.daily_49_description);
        sequence = 49;
        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }
}
