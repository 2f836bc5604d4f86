/*
 * Configures drill 132 as a three-shot plate drill that is marked on finish. Its description is
 * read from resources on each call, and its sensor layout is a three-plates preview.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PreviewBase;
import app.targets.ThreePlatesPreview;
import app.util.Utilities;

class Drill132 extends BbxDrill {

    Drill132() {

        title = Utilities.getStringSafe(R.string.DRILL_NAME_132);

        subtitle = Utilities.getStringSafe(R.string.plate);
        drillId = 132;
        defaultShotsAllowed = 3;
        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_132);
    }

    /**
     * Returns a new ThreePlatesPreview on every call.
     */
    @Override
    public PreviewBase getSensorConfig() {
        return new ThreePlatesPreview();
    }

}
