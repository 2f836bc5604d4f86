/*
 * Sets up the shotgun training mode for drill 149 with its localized title and explanation, and
 * turns on hostage mode and the training flag.
 */
package app.training;

import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

class InternationalSkeet extends ShotgunTrainingMode {


    public InternationalSkeet() {
        super();
        drillId = 149;
        title= Utilities.getStringSafe(R.string.international_skeet);
        description = Utilities.getStringSafe(R.string.international_skeet_explain);
        hostageMode = true;
        trainingFlag = true;
    }




}
