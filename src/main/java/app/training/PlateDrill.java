/*
 * Defines drill 135, a plate drill built on BbxDrill with 18 shots by default and markOnFinish
 * set. The description resource is read on each getDescription call, and each getSensorConfig call
 * returns a new preview.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PlateTransitionVariationPreview;
import app.targets.PreviewBase;
import app.util.Utilities;

class PlateDrill extends BbxDrill {
    PlateDrill() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_135);
        subtitle = Utilities.getStringSafe(R.string.plate);
        drillId = 135;
        defaultShotsAllowed = 18;
        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_135);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new PlateTransitionVariationPreview();
    }
}
