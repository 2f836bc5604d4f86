/*
 * Configures a HostageDrill variant with id 54 that allows live fire only, has a 3-second default
 * par time and a low-ready start, and saves its preset as "Beginner".
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class BeginnerDrill extends HostageDrill {

    @Override
    public String getSavedPreset() {
        return "Beginner";
    }

    BeginnerDrill() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_54);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_54);
        drillId = 54;

        liveFireAllowed = true;
        dryFireAllowed = false;

        defaultParTime = 3.0f;
        defaultReady = "Low Ready";
    }
}
