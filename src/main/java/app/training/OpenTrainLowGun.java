/*
 * Configures mode 146, a low-gun open shotgun training mode with a localized title and
 * explanation, and marks it as a training mode.
 */
package app.training;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

class OpenTrainLowGun extends ShotgunTrainingMode {

    public OpenTrainLowGun() {

        drillId = 146;
        title = Utilities.getStringSafe(R.string.open_train_lowgun);
        description = Utilities.getStringSafe(R.string.open_train_lowgun_explain);
        trainingFlag = true;
    }
}
