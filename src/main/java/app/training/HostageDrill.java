/*
 * Shared base for hostage drills: each subclass starts with a passing score of 85, ten shots, a
 * custom ready, recoil and recording on, and reports itself as rapid. Its score summary counts
 * rescued hostages as the current session's passing shots. setPreset swaps in another drill picked
 * by difficulty name and dryFireAllowed.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.util.Utilities;

abstract class HostageDrill extends TargetDrill {

    HostageDrill() {
        subtitle = Utilities.getStringSafe(R.string.hostage_taker_drills);
        defaultPassingScore = 85;
        defaultShotsAllowed = 10;
        this.useCustomReady = true;
        autoAdvance = false;
        scored = true;
        recoil  = true;
        recorded = true;
    }

    @Override
    public String getScoreSummary() {
        int rescueCount = countPassingShots(DataController.getInstance().session.getShots());
        return (DataController.getInstance().context.getResources().getQuantityString(R.plurals.saved_hostages, rescueCount, rescueCount));
    }

    @Override
    public ArrayList getSubDrills() {

        ArrayList configs = new ArrayList();
        DrillSetting delay  = DrillSetting.createBuzzerDelay();
        DrillSetting parTime = DrillSetting.createParTime();
        DrillSetting passingScore = DrillSetting.createPassingScore();

        // Par time and passing score are marked enabled unless the saved preset is "Custom".
        passingScore.enabled = parTime.enabled = !getSavedPreset().equals("Custom");

        configs.add(delay);
        configs.add(DrillSetting.createShotCount());
        configs.add(passingScore);
        if (liveFireAllowed)
            configs.add(DrillSetting.createReadyPosition());
        configs.add(parTime);
        configs.add(DrillSetting.createDifficulty());
        return configs;
    }

    @Override
    public String[] getAllowedStances() {
        return new String[]{"Beginner", "Intermediate", "Advanced",  "Custom"};
    }

    @Override
    public String[] getPresetOptions() {
        return new String[]{"Low Ready", "High Ready"};
    }

    @Override
    public Drill setPreset(String name){
        // Names are compared exactly, and a null name throws at equals. Any other name, "Custom"
        // included, falls through to the last pair of drills.
        if ( name.equals("Beginner")) {
            return dryFireAllowed ? Drill.getById(36) : Drill.getById(54);
        } else if ( name.equals("Intermediate")) {
            return dryFireAllowed ? Drill.getById(37) : Drill.getById(55);
        }  else if ( name.equals("Advanced")) {
            return dryFireAllowed ? Drill.getById(38) : Drill.getById(56);
        } else {
            return dryFireAllowed ? Drill.getById(143) : Drill.getById(144);
        }
    }

    /**
     * Makes Challenge.checkPassingShots report a shortfall as hostages rescued rather than passing
     * shots.
     */
    @Override
    public boolean isRapid() {
        return true;
    }
}
