package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class AdvancedCyronorDrill extends HostageDrill {
    AdvancedCyronorDrill() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_38);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_38);
        this.drillId = 38;
        this.liveFireAllowed = false;
        // Same as the beginner cyronor drill but with a 1.7 second par instead of 4.0, and
        // starting from the cyronor.
        this.defaultParTime = 1.7f;
        this.defaultReady = "Cyronor";
    }

    @Override
    public String getSavedPreset() {
        return "Advanced";
    }
}
