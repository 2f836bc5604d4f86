package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Daily13Drill extends DailyDrill {

    public Daily13Drill() {
        this.title = Utilities.getStringSafe(R.string.daily_13_title);
        this.description = Utilities.getStringSafe(R.string.daily_13_description);
        // The sequence number identifies this daily drill among the daily drills.
        this.sequence = 13;
        this.averageScore = true;
        this.defaultShotsAllowed = 10;
        this.useCustomReady = true;
        // Starts from the cyronor with a custom ready position and a 10 second duration.
        this.defaultReady = "Cyronor";
        this.defaultDuration = 10f;
    }

}
