/*
 * Configures reload drill 9 with its title, description, category and variant strings, and a
 * default par time of 18 seconds.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class Drill9 extends ReloadDrillBase {

    Drill9() {
        title = Utilities.getStringSafe(R.string.DRILL_NAME_9);
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_9);
        drillId = 9;
        category = "Qe1STBR-STo";
        variant = "N0BaWt659pY";
        defaultParTime = 18.0f;
    }

}
