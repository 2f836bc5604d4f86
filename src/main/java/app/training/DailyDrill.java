package app.training;

import app.core.DataController;
import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily drill.
 *
 */
public abstract class DailyDrill extends Drill {

	/**
	 * Every daily drill shares the single drill id DEFAULT_TIME; the individual challenge is told
	 * apart by sequence, not drillId.
	 */
	public DailyDrill() {
		drillId = DailyLibrary.DEFAULT_TIME;
	}

	/**
	 * Returns true if this is a daily drill.
	 * @param drillId drill Id
	 */
	public static boolean isDailyDrillId(int drillId) {
		// Any daily drill's id equals DEFAULT_TIME, so this cannot tell one daily challenge from
		// another.
		return drillId == DailyLibrary.DEFAULT_TIME;
	}

	/**
	 * Returns false for daily challenges.
	 */
	@Override public boolean isScored() {
		return false;
	}

	/**
	 * Returns an empty JSON object.
	 */
	@Override public JSONObject buildSettings() {
		return new JSONObject();
	}

	/**
	 * Records the daily challenge on the session and, when the drill is complete, marks the
	 * current session as completed.
	 */
	@Override public void attachToSession(Session session) {
		super.attachToSession(session);

		//** remember which daily challenge this session belongs to
		session.dailyId = this.sequence;

		// Writes to the controller's current session, not the session argument, so the two must be
		// the same object for the flag to land on this session.
		if (shotsComplete) {
			try {
				DataController.getInstance().session.extras.put("drill_completed", true);
			} catch (JSONException e) {
				DebugLog.logError("DailyDrill", ""+e, e);
			}
		}
	}

	/**
	 * Returns true; daily challenges can be repeated.
	 */
	@Override public boolean isRepeating() {
		return true;
	}

	/**
	 * If the session belongs to today's daily drill and was completed, return the stats fragment.
	 * Otherwise, return null.
	 */
	@Override public androidx.fragment.app.DialogFragment createFragment(Session session) {
		Drill todaysDrill = DailyLibrary.getInstance().getDailyDrill();
		// A null today's drill also lets the stats fragment show, so saved or past challenges
		// still display when no daily drill is found.
		if (todaysDrill == null || todaysDrill.sequence == session.dailyId) {
			if (session.extras.optBoolean("drill_completed", false)) {
				app.camera.DailyStatsFragment fragment = new app.camera.DailyStatsFragment();
				fragment.drill = session;
				return fragment;
			}
		}
		return null;
	}
}
