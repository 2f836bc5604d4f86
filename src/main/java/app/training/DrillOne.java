/*
 * Defines drill 1, a scored ten-shot drill that advances on its own and may be fired live, along
 * with the three adjustable settings it offers.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;

class DrillOne extends FilteredDrillList
{
    DrillOne()
    {
        this.title = Utilities.getStringSafe(R.string.DRILL_NAME_1);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_1);
        this.drillId = 1;
        this.category = "QHf4HQya8t0";
        this.variant = "6NFdRKcEmk4";

        this.autoAdvance = true;
        this.scored = true;
        this.liveFireAllowed = true;

        this.defaultShotsAllowed = 10;
    }

    @Override
    public ArrayList getSubDrills()
    {
        // Each call builds a fresh list holding the buzzer delay, ready position and par time
        // settings, in that order.
        ArrayList result = new ArrayList();
        result.add(DrillSetting.createBuzzerDelay());
        result.add(DrillSetting.createReadyPosition());
        result.add(DrillSetting.createParTime());
        return result;
    }
}
