/*
 * Configures drill 2 as a scored, recorded live-fire drill of 5 shots with auto advance and a
 * "Beep" ready value. It also lists the settings a user can change for it.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;

class Drill2 extends FilteredDrillList {

    Drill2() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_2);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_2);
        drillId = 2;
        category = "L2ArVP1TvgQ";
        variant = "L2ArVP1TvgQ";
        autoAdvance = true;
        scored = true;
        liveFireAllowed = true;
        defaultReady = "Beep";
        recorded = true;
        defaultShotsAllowed = 5;
    }

    /**
     * Builds a new list on every call, so changing the returned list does not affect later calls.
     * Unlike Drill71, it has no shot-count setting.
     */
    @Override
    public ArrayList getSubDrills() {
        ArrayList list = new ArrayList();
        list.add(DrillSetting.createBuzzerDelay());
        list.add(DrillSetting.createRepeat());
        list.add(DrillSetting.createReadyPosition());
        list.add(DrillSetting.createParTime());
        return list;
    }

}
