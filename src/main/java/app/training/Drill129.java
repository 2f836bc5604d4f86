/*
 * Configures drill 129, a transitions drill with fifteen shots by default that marks results on
 * finish. Its description is read from resources on each call, and each call for a sensor preview
 * returns a new trace layout.
 */
package app.training;

import app.targets.PreviewBase;
import app.targets.TraceLayout;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class Drill129 extends BbxDrill {


    Drill129() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_129);
        subtitle = Utilities.getStringSafe(R.string.transitions);
        drillId = 129;
        defaultShotsAllowed = 15;
        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_129);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new TraceLayout();
    }
}
