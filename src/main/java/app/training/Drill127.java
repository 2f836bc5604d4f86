/*
 * BBX drill 127 with the transitions subtitle and 18 default shots. markOnFinish is set, so every
 * valid step is enabled after building. Its non-null VerticalPreview lets a complete run set
 * drill_completed.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PreviewBase;
import app.targets.VerticalPreview;
import app.util.Utilities;

class Drill127 extends BbxDrill {
    Drill127(){
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_127);
        this.subtitle = Utilities.getStringSafe(R.string.transitions);
        this.drillId = 127;
        this.defaultShotsAllowed = 18;
        this.markOnFinish = true;
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_127);
    }

    @Override
    public PreviewBase getSensorConfig() {
        VerticalPreview preview = new VerticalPreview();
        return preview;
    }
}
