/*
 * Defines drill 0, a scored FilteredDrillList that allows live fire, capture, mirroring and
 * auto-advance but no early stop, with its title and description loaded from string resources.
 */
package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class ArcheryDrill extends FilteredDrillList {
	ArcheryDrill() {
		title = Utilities.getStringSafe(R.string.DRILL_NAME_0);
		description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_0);
		drillId = 0;
		scored = true;
		liveFireAllowed = true;
		allowEarlyStop = false;
		captureEnabled = true;
		mirrored = true;
		autoAdvance = true;
	}

	/**
	 * Builds a new list of six DrillSetting entries on each call; the order of the adds is the
	 * order callers get the settings in.
	 */
	@Override public ArrayList getSubDrills() {
		ArrayList list = new ArrayList();
		list.add(DrillSetting.createBuzzerDelay());
		list.add(DrillSetting.createShotCount());
		list.add(DrillSetting.createRepeat());
		list.add(DrillSetting.createPassingScore());
		list.add(DrillSetting.createReadyPosition());
		list.add(DrillSetting.createParTime());
		return list;
	}
}
