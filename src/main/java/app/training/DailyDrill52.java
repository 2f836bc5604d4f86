/*
 * Configures daily drill 52 as an averaged ten-shot drill, keeping the parent's ready settings.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DailyDrill52 extends DailyDrill {

    public DailyDrill52() {
        super();
        this.title = Utilities.getStringSafe(R.string.daily_52_title);
        this.description = Utilities.getStringSafe(R.string.daily_52_description);
        this.sequence = 52;
        this.averageScore = true;
        this.defaultShotsAllowed = 10;
    }
}
