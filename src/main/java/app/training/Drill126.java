/*
 * Configures drill 126 as a six-shot drill that is marked on finish. Its description is read from
 * resources on each call, and its sensor layout is a box preview.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.BoxPreview;
import app.targets.PreviewBase;
import app.util.Utilities;

class Drill126 extends BbxDrill {

    Drill126() {

        title = Utilities.getStringSafe(R.string.DRILL_NAME_126);

        subtitle = Utilities.getStringSafe(R.string.transitions);
        drillId = 126;
        defaultShotsAllowed = 6;
        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_126);
    }

    /**
     * Returns a new BoxPreview on every call rather than a shared one.
     */
    @Override
    public PreviewBase getSensorConfig() {
        return new BoxPreview();
    }

}
