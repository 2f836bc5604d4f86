/*
 * Configures drill 130 on the BbxDrill base, with a transitions subtitle, 15 default shots and
 * markOnFinish set. Overrides supply the localized description and the sensor preview.
 */
package app.training;

import app.targets.PreviewBase;
import app.targets.TripleThreatPreview;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class TransitionsDrill extends BbxDrill {
    TransitionsDrill() {
        super();
        title = Utilities.getStringSafe(R.string.DRILL_NAME_130);
        subtitle = Utilities.getStringSafe(R.string.transitions);
        drillId = 130;
        defaultShotsAllowed = 15;
        markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_130);
    }

    @Override
    public PreviewBase getSensorConfig() {
        // Returns a new TripleThreatPreview on every call.
        return new TripleThreatPreview();
    }
}
