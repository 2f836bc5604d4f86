/*
 * Filtered drill 3 allows live fire, averages its score and is recorded. It uses a Beep custom
 * ready position, a 4 second default duration and 10 shots. Its settings rows are buzzer delay,
 * shot count, passing score and par time, with no repeat or ready position rows.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

class Drill3 extends FilteredDrillList {
    Drill3() {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_3);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_3);
        this.drillId = 3;
        this.category = "Pa85WM_BalI";
        this.variant = "yluPx3c73c4";
        this.autoAdvance = false;
        this.scored = true;
        this.averageScore = true;
        this.liveFireAllowed = true;
        this.defaultShotsAllowed = 10;
        this.defaultDuration = 4f;
        this.defaultReady = "Beep";
        this.recorded = true;
        this.useCustomReady = true;
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList subDrills = new ArrayList();
        subDrills.add(DrillSetting.createBuzzerDelay());
        subDrills.add(DrillSetting.createShotCount());
        subDrills.add(DrillSetting.createPassingScore());
        subDrills.add(DrillSetting.createParTime());
        return subDrills;
    }
}
