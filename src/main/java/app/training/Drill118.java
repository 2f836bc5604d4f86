/*
 * Sets up drill 118 for dry fire only, auto-advancing and starting paused, with a Beep ready cue,
 * a 4-second duration and 5 shots.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill118 extends FilteredDrillBase {

    Drill118() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_118);
        description = "You have 4 seconds to shoot 5 shots.";

        drillId = 118;
        dryFireAllowed = true;
        liveFireAllowed = false;

        autoAdvance = true;
        paused = true;
        defaultReady = "Beep";
        defaultDuration = 4;
        defaultShotsAllowed = 5;
    }

    /**
     * Accepts a shot only when encounters is exactly 1.
     */
    @Override
    public boolean acceptsShot(int encounters) {
        return encounters == 1;
    }
}
