/*
 * Defines drill 25, a cadence drill that keeps the shared cadence defaults and sets a default
 * cadence of 0.5.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill25 extends CadenceDrill
{
    Drill25()
    {
        this.title = Utilities.getStringSafe (R.string.DRILL_NAME_25);
        this.description = Utilities.getStringSafe (R.string.DRILL_DESCRIPTION_25);
        this.drillId = 25;
        this.defaultCadence = 0.5F;
    }
}
