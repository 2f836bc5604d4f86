/*
 * Sets up drill 26 as a live-fire, mirrored, recorded drill that auto-advances, starts paused and
 * cannot be stopped early, and offers four setting rows.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill26 extends FilteredDrillList {

    Drill26() {
        super();

        title = Utilities.getStringSafe(R.string.DRILL_NAME_26);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_26);

        drillId = 26;
        autoAdvance = true;
        scored = true;
        paused = true;
        liveFireAllowed = true;
        allowEarlyStop = false;
        mirrored = true;
        defaultReady = "Beep";

        recorded = true;
    }

    @Override
    public boolean usesAverage() {
        return true;
    }

    /**
     * Answers false even though the constructor sets scored to true.
     */
    @Override
    public boolean isScored() {
        return false;
    }

    /**
     * Builds a new list on each call with rows in this order: buzzer delay, shot count, repeat,
     * ready position.
     */
    @Override
    public ArrayList getSubDrills() {
        ArrayList<DrillSetting> rows = new ArrayList<>();
        rows.add(DrillSetting.createBuzzerDelay());
        rows.add(DrillSetting.createShotCount());
        rows.add(DrillSetting.createRepeat());
        rows.add(DrillSetting.createReadyPosition());
        return rows;
    }
}
