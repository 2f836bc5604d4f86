package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

/**
 * Averaged daily challenge of 10 shots that starts from the cyronor.
 */
class DailyChallenge26 extends DailyDrill {

    public DailyChallenge26 () {
        title = Utilities.getStringSafe(R.string.daily_26_title);;
        description = Utilities.getStringSafe(R.string.daily_26_description);;

        sequence = 26;

        averageScore = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Cyronor";
    }
}
