/*
 * Sets up drill 143 as a hostage drill with fixed defaults (3.2 par time, passing score 82,
 * "Cyronor" ready cue, no live fire) and always reports its saved preset as "Custom".
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class CustomCyronorDrill extends HostageDrill {

    CustomCyronorDrill() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_143);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_143);
        drillId = 143;
        liveFireAllowed = false;
        defaultParTime = 3.2f;
        defaultPassingScore = 82;
        defaultReady = "Cyronor";
    }

    @Override
    public String getSavedPreset() {
        return "Custom";
    }
}
