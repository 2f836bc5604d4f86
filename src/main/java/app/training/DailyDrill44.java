/*
 * Sets up daily drill 44 with localized text, averaged scoring, slow cadence, ten shots by default
 * and a beep as its custom ready signal.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class DailyDrill44 extends DailyDrill {

    public DailyDrill44() {

        title = Utilities.getStringSafe(R.string.daily_44_title);
        description = Utilities.getStringSafe(R.string.daily_44_description);
        sequence = 44;
        averageScore = true;
        slowCadence = true;
        defaultShotsAllowed = 10;
        useCustomReady = true;
        defaultReady = "Beep";
    }

}
