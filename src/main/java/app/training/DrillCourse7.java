/*
 * Sets up reload drill 7 with its strings, fixed category and variant identifiers, and a default
 * par time of 12.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class DrillCourse7 extends ReloadDrillBase {

    DrillCourse7() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_7);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_7);
        drillId = 7;

        category = "SfFjO0BfYN4";
        variant = "N_sUKe9Yg98";

        defaultParTime = 12;
    }


}
