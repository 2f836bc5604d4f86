/*
 * Drill 124 offers only the DATA mode, works in live and dry fire, can be started remotely, and
 * plays no beeps. It cannot be stopped early and loops. It reports itself as single-shot-only
 * unless FeatureUnlocks.isData() is true.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.FeatureUnlocks;
import app.util.Utilities;

/**
 * Data collection drill
 */

class DataCollectionDrill extends Drill {
    DataCollectionDrill() {
        this.title = Utilities.getStringSafe(R.string.data_collection);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_DATA);
        this.drillId = 124;
        this.liveFireAllowed = true;
        this.dryFireAllowed = true;
        this.allowEarlyStop = false;
        this.mirrored = true;
        this.remoteStart = true;
        this.hasBeeps = false;
    }

    @Override
    public ArrayList getAvailableModes(boolean isip) {
        ArrayList modes = new ArrayList();
        modes.add("DATA");
        return modes;
    }

    @Override
    public boolean isSingleShotOnly() {
        return !FeatureUnlocks.isData();
    }

    @Override
    public boolean isLooping() {
        return true;
    }
}
