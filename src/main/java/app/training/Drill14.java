/*
 * Defines drill 14, a scored target drill with recoil off, live fire disallowed, an inverted
 * trigger, a sensor check, manual advance and ten shots by default. Its settings list offers
 * buzzer delay, shot count, repeat, ready position and par time.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill14 extends TargetDrill {
    Drill14() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_14);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_14);
        drillId = 14;
        category = "KJuALvLzv14";
        variant = "b-6YSf5_tZE";
        autoAdvance = false;

        scored = true;
        recoil = false;
        liveFireAllowed = false;
        invertTrigger = true;
        checkSensor = true;
        defaultShotsAllowed = 10;
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList configs = new ArrayList();
        DrillSetting delay  = DrillSetting.createBuzzerDelay();

        configs.add(delay);
        configs.add(DrillSetting.createShotCount());
        configs.add(DrillSetting.createRepeat());
        configs.add(DrillSetting.createReadyPosition());
        configs.add(DrillSetting.createParTime());

        return configs;
    }
}
