/*
 * Configures drill 71 for live fire only: scored by total rather than average, 10 shots, with auto
 * advance. It also lists its adjustable settings.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;

class Drill71 extends FilteredDrillList {

    Drill71() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_71);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_71);
        drillId = 71;
        autoAdvance = true;
        scored = true;
        averageScore = false;
        dryFireAllowed = false;
        liveFireAllowed = true;
        defaultShotsAllowed = 10;
    }

    /**
     * Builds a new list on every call. A shot-count setting sits between buzzer delay and repeat,
     * which Drill2's list does not have.
     */
    @Override
    public ArrayList getSubDrills() {
        ArrayList list = new ArrayList();
        list.add(DrillSetting.createBuzzerDelay());
        list.add(DrillSetting.createShotCount());
        list.add(DrillSetting.createRepeat());
        list.add(DrillSetting.createReadyPosition());
        list.add(DrillSetting.createParTime());
        return list;
    }

}
