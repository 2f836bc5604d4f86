/*
 * Sets up drill 119, a dry-fire-only drill with silent steps and averaged scoring. It allows one
 * shot per step within 3 seconds and repeats five times without auto-advance, giving the five
 * shots its description promises.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class FiveShotDrill extends FilteredDrillBase {
    FiveShotDrill() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_119);
        description = "This is a 5 shot drill. After the buzzer, you will have 3 seconds for each shot, for a total 5 shots.";
        drillId = 119;
        dryFireAllowed = true;
        liveFireAllowed = false;
        autoAdvance = false;
        averageScore = true;
        defaultShotsAllowed = 1;
        defaultReady = "Beep";
        defaultDuration = 3.0f;
        defaultRepeatCount = 5;
        silentSteps = true;
    }
}
