/*
 * Configures drill 131 as a six-shot plate drill with markOnFinish set. getSensorConfig returns a
 * new SixPlatesPreview on every call, and the description is read from resources each time it is
 * requested.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PreviewBase;
import app.targets.SixPlatesPreview;
import app.util.Utilities;

class DrillCourse131 extends BbxDrill {

    DrillCourse131() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_131);
        subtitle = Utilities.getStringSafe(R.string.plate);
        drillId = 131;

        defaultShotsAllowed = 6;

        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_131);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new SixPlatesPreview();
    }

}
