/*
 * Defines plate drill 133 under the plate subtitle with six shots and marking on finish. Its
 * description is read from a string resource on each call, and each getSensorConfig call builds a
 * new AlternatingPlatesPreview.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.AlternatingPlatesPreview;
import app.targets.PreviewBase;
import app.util.Utilities;

class PlateDrill133 extends BbxDrill {
    PlateDrill133() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_133);
        this.subtitle = Utilities.getStringSafe(R.string.plate);
        this.drillId = 133;
        this.defaultShotsAllowed = 6;
        this.markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_133);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new AlternatingPlatesPreview();
    }
}
