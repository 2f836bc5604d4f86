/*
 * Filtered drill 70 is live fire only, auto-advancing and scored without averaging. It inverts the
 * trigger and defaults to 10 shots. Its settings rows are buzzer delay, shot count, repeat, ready
 * position and par time.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

class Drill70 extends FilteredDrillList {
    Drill70() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_70);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_70);
        this.drillId = 70;
        this.autoAdvance = true;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.invertTrigger = true;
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
