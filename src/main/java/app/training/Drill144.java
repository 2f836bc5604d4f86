/*
 * Configures hostage drill 144 for live fire only, with a 2.4-second par time, a passing score of
 * 82 and a low ready start.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill144 extends HostageDrill {

    Drill144() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_144);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_144);

        drillId = 144;
        liveFireAllowed = true;
        dryFireAllowed = false;

        defaultParTime = 2.4f;
        defaultPassingScore = 82;
        defaultReady = "Low Ready";
    }

    /**
     * Returns Custom on every call.
     */
    @Override
    public String getSavedPreset() {
        return "Custom";
    }
}
