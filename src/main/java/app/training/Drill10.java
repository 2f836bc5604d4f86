/*
 * Defines drill 10, a scored drill that averages its score, with a 20 second default duration, ten
 * shots and a beep ready cue. Its settings are buzzer delay, repeat and ready position, in that
 * order.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

class Drill10 extends FilteredDrillList
{
    Drill10 ()
    {
        this.title = Utilities.getStringSafe (R.string.DRILL_NAME_10);
        this.description = Utilities.getStringSafe (R.string.DRILL_DESCRIPTION_10);
        this.drillId = 10;
        this.scored = true;
        this.averageScore = true;
        this.defaultDuration = 20F;
        this.defaultReady = "Beep";
        this.recorded = true;
        this.defaultShotsAllowed = 10;
    }

    @Override
    public ArrayList getSubDrills()
    {
        ArrayList results = new ArrayList ();
        results.add (DrillSetting.createBuzzerDelay ());
        results.add (DrillSetting.createRepeat ());
        results.add (DrillSetting.createReadyPosition ());
        return results;
    }
}
