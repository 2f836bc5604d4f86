/*
 * Sets up reload drill 8 with its strings, fixed category and variant identifiers, and a default
 * par time of 12.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DrillCourse8 extends ReloadDrillBase {

    DrillCourse8() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_8);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_8);
        drillId = 8;

        category = "dGorzZAb1qM";
        variant = "TWHVJmiAob0";

        defaultParTime = 12;
    }


}
