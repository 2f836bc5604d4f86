package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyChallenge37 extends DailyDrill {
    /**
     * Five-shot daily challenge, scored as an average, started from the cyronor.
     */
    public DailyChallenge37() {
        super();
        title = Utilities.getStringSafe(R.string.daily_37_title);
        description = Utilities.getStringSafe(R.string.daily_37_description);
        sequence = 37;
        averageScore = true;
        defaultShotsAllowed = 5;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }
}
