/*
 * Abstract base for cadence drills that sets shared defaults: auto-advance, scored without
 * averaging, live fire allowed, a beep ready cue, recording on and five shots. It offers buzzer
 * delay, shot count and repeat settings and marks every cadence drill as a spotter drill.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

abstract class CadenceDrill extends FilteredDrillList
{

    CadenceDrill ()
    {
        this.subtitle = Utilities.getStringSafe (R.string.cadence_drills);
        this.category = "";
        this.variant = "";
        this.autoAdvance = true;
        this.scored = true;
        this.averageScore = false;
        this.liveFireAllowed = true;
        this.defaultReady = "Beep";
        this.recorded = true;
        this.defaultShotsAllowed = 5;
    }

    @Override
    public ArrayList getSubDrills ()
    {
        ArrayList results = new ArrayList ();
        DrillSetting setting = DrillSetting.createShotCount ();
        // The shot count setting cannot be lowered below 2 shots.
        setting.minValue = 2;
        results.add (DrillSetting.createBuzzerDelay ());
        results.add (setting);
        results.add (DrillSetting.createRepeat ());
        return results;
    }

    @Override
    public boolean isSpotter ()
    {
        return true;
    }
}
