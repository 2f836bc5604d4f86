/*
 * Gives trainer drills a shared setup: auto-advancing, scored without averaging, live fire only,
 * with a common subtitle. buildGroup walks every drill and gathers the enabled ones whose
 * isTrainer is true into one ShotSeries, filtered by the current weapon setting.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

/**
 * USMC qualification drills
 *
 * This is not actually a drill but instead a category
 */

public abstract class UsmcQualDrill extends Drill {
    UsmcQualDrill() {
        this.subtitle = Utilities.getStringSafe(R.string.usmc_qual_drills);

        this.autoAdvance = true;
        this.scored = true;
        this.averageScore = false;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
    }

    @Override
    public boolean isTrainer() {
        return true;
    }

    /**
     * Build the group from the enabled drills
     */
    public static ShotSeries buildGroup() {
        ArrayList<Drill> drills = getAllDrills();
        ShotSeries subtitle = new ShotSeries(Utilities.getStringSafe(R.string.usmc_qual_drills));
        AppSettings settings = AppSettings.getInstance();

        for(Drill drill : drills) {
            /* list drills */
            if(!drill.isTrainer()) {
                continue;
            } else if(settings.isRifle() && !drill.liveFireAllowed) {
                continue;
            } else if(settings.isPistol() && !drill.dryFireAllowed) {
                continue;
            } else if(DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                subtitle.addShot(drill);
            }
        }
        // An empty group yields null, so callers need a null check.
        return subtitle.getShots().size() == 0 ? null : subtitle;
    }

}
