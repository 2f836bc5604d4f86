/*
 * Defines plate drill 134 under the plate subtitle with five shots and marking on finish. Its
 * description is read from a string resource on each call, and each getSensorConfig call builds a
 * new PlateTransitionPreview.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PlateTransitionPreview;
import app.targets.PreviewBase;
import app.util.Utilities;

class PlateDrill134 extends BbxDrill {
    PlateDrill134() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_134);
        this.subtitle = Utilities.getStringSafe(R.string.plate);
        this.drillId = 134;
        this.defaultShotsAllowed = 5;
        this.markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_134);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new PlateTransitionPreview();
    }
}
