/*
 * Hostage drill variant 36, not allowed for live fire, with a 4.0 second default par and the
 * Cyronor ready position; it saves under the preset name Beginner.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class BeginnerCyronorDrill extends HostageDrill {
    BeginnerCyronorDrill() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_36);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_36);
        this.drillId = 36;
        this.liveFireAllowed = false;
        this.defaultParTime = 4.0f;
        this.defaultReady = "Cyronor";
    }

    @Override
    public String getSavedPreset() {
        return "Beginner";
    }
}
