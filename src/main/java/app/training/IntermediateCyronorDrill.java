package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class IntermediateCyronorDrill extends HostageDrill {

    IntermediateCyronorDrill() {
        super();
        // Drill 37 runs dry fire only from the cyronor, with a default par time of 2.5 s.
        title = Utilities.getStringSafe(R.string.DRILL_NAME_37);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_37);

        drillId = 37;

        liveFireAllowed = false;
        defaultParTime = 2.5f;

        defaultReady = "Cyronor";
    }

    @Override
    public String getSavedPreset() {
        return "Intermediate";
    }
}
