/*
 * Filtered drill 13 is not allowed for live fire and checks the sensor. It is scored without
 * averaging, does not auto-advance, and defaults to 10 shots. Its settings rows are buzzer delay,
 * shot count, repeat, ready position and par time, in that order.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

class Drill13 extends FilteredDrillList {
    Drill13() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_13);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_13);
        this.drillId = 13;
        this.category = "KJuALvLzv14";
        this.variant = "b-6YSf5_tZE";
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = false;
        this.liveFireAllowed = false;
        this.checkSensor = true;
        this.defaultShotsAllowed = 10;
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList subDrills = new ArrayList();
        subDrills.add(DrillSetting.createBuzzerDelay());
        subDrills.add(DrillSetting.createShotCount());
        subDrills.add(DrillSetting.createRepeat());
        subDrills.add(DrillSetting.createReadyPosition());
        subDrills.add(DrillSetting.createParTime());
        return subDrills;
    }
}
