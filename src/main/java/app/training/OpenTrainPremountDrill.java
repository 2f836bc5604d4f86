/*
 * Drill 145, a ShotgunTrainingMode variant that only sets its ID and loads its title and
 * explanation from string resources.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class OpenTrainPremountDrill extends ShotgunTrainingMode {
	public OpenTrainPremountDrill () {
		this.drillId = 145;
		this.title = Utilities.getStringSafe(R.string.open_train_premount);
		this.description = Utilities.getStringSafe(R.string.open_train_premount_explain);
	}
}
