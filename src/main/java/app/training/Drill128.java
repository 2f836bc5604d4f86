/*
 * Defines drill 128, a ten-shot BbxDrill under the transitions subtitle that marks on finish and
 * uses a PyramidPreview sensor configuration.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.targets.PreviewBase;
import app.targets.PyramidPreview;
import app.util.Utilities;

class Drill128 extends BbxDrill {

    Drill128() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_128);
        subtitle = Utilities.getStringSafe(R.string.transitions);
        drillId = 128;
        defaultShotsAllowed = 10;

        markOnFinish = true;
    }

    /**
     * Reads the description resource on each call instead of setting it in the constructor.
     */
    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_128);
    }

    @Override
    public PreviewBase getSensorConfig() {
        return new PyramidPreview();
    }

}
