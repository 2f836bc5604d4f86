package app.training;

import java.util.ArrayList;

import com.velrazo.croberts.mantis.R;

import app.util.FeatureUnlocks;
import app.util.Utilities;

/**
 * Recoil meter mode with id 154. It is unscored and starts paused, with no beeps and no early
 * stop.
 */
class RecoilMeterDrill  extends ShotgunTrainingMode {
	RecoilMeterDrill() {
		title = Utilities.getStringSafe(R.string.recoilmeter);
		description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_35);
		drillId = 154;
		paused = true;
		averageScore = false;
		autoAdvance = false;
		scored = false;
		allowEarlyStop = false;
		hasBeeps = false;
	}

	/**
	 * Always reported as locked, whatever unlocks exist.
	 */
	@Override public boolean isLocked() {
		return true;
	}

	@Override public boolean isScored() {
		return false;  // not scored
	}

	/**
	 * Left empty so recoil shots never get a score.
	 */
	@Override public void scoreShot(Shot shot, float previousShotScore) {
		// not scored, do nothing
	}

	/**
	 * Always include the recoil mode first, as the default.
	 * @param includeLiveTraceMode true to include live trace mode
	 * @return a list of available options
	 */
	@Override public ArrayList getAvailableModes(boolean includeLiveTraceMode) {
		// RECOIL is added first so it is the default; LIVETRACE is added only when asked for.
		ArrayList options = new ArrayList();
		options.add("RECOIL");
		if (includeLiveTraceMode) options.add("LIVETRACE");
		return options;
	}

	/**
	 * Only the first shot is accepted.
	 */
	@Override public boolean acceptsShot(int shotCount) {
		if (shotCount == 1) return true;
		return false;
	}

	/**
	 * @return true unless the "recoil" unlock code is present
	 */
	@Override public boolean isSingleShotOnly() {
		// Limited to a single shot unless the "recoil" unlock code is present.
		if (!FeatureUnlocks.hasUnlockCode("recoil")) return true;
		return false;
	}
}
