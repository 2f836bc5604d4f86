/*
 * Configures hostage drill 55 for live fire only, with a 1.7-second par time and a low ready
 * start.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill55 extends HostageDrill {

    Drill55() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_55);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_55);

        drillId = 55;
        liveFireAllowed = true;
        dryFireAllowed = false;

        defaultParTime = 1.7f;
        defaultReady = "Low Ready";
    }

    /**
     * Returns Intermediate on every call.
     */
    @Override
    public String getSavedPreset() {
        return "Intermediate";
    }
}
