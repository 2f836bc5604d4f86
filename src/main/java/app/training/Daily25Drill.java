/*
 * Daily drill at sequence 25, auto-advancing, with a default of 10 shots and texts taken from
 * string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily25Drill extends DailyDrill {

    public Daily25Drill() {
        this.title = Utilities.getStringSafe(R.string.daily_25_title);
        this.description = Utilities.getStringSafe(R.string.daily_25_description);
        this.sequence = 25;
        this.autoAdvance = true;
        this.defaultShotsAllowed = 10;
    }

}
