package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;

import app.util.PrefsStore;

/**
 * Holds the daily drills and the user's saved daily challenges.
 */
public class DailyLibrary {

	private static DailyLibrary instance;
	/**
	 * Shared drill id for all daily drills; DailyDrill compares against it.
	 */
	public static int DEFAULT_TIME = 60;
	public static DailyLibrary getInstance() {
		if (instance == null) {
			instance = new DailyLibrary();
			instance.initDrills();
		}
		return instance;
	}

	private String libraryName = "DailyLibrary";
	public ArrayList drills = new ArrayList();


	/**
	 * Stores the saved daily drills for the current account.
	 */
	public static void saveSavedDrills(JSONArray savedDrills) {
		//** sanity check
		if (savedDrills == null) return;

		//** it's a JSON array; stick it in the PrefsStore
		PrefsStore.putJsonArray(Account.getCurrent().getUserPk() + "_saved_daily_drills", savedDrills);
	}

	public void saveDrill(Drill drill) {
		JSONArray savedDrills = loadSavedArray();

		//** append the drill's sequence number
		savedDrills.put(Integer.toString(drill.sequence));

		//** finally, save the list
		saveSavedDrills(savedDrills);

		//** ensure that this update gets sync'd to the server
		Account.getCurrent().setSettingsSyncPending(true);
	}

	/**
	 * Used to determine whether a user can engage with the save-challenge experience.
	 * @return true if there is room for another challenge
	 */
	public boolean hasRoomForSaved() {
		JSONArray savedDrills = loadSavedArray();

		if (savedDrills.length() >= 5) return false;
		return true;
	}

	public Drill findDrill(int drillId) {
		//** find the drill with this ID
		Iterator iter = drills.iterator();
		while (iter.hasNext()) {
			Drill drill = (Drill)iter.next();
			if (drill.sequence == drillId) return drill;
		}

		//** not found; selection reverts to first item
		return (Drill) drills.get(0);
	}

	/**
	 * Get the index of today's drill.
	 */
	public int todayIndex() {
		Calendar cal = Calendar.getInstance();

		//** grab the day of year; we're returning an index
		return (cal.get(Calendar.DAY_OF_YEAR) % (drills.size())) + 1;
	}

	public JSONArray loadSavedArray() {
		JSONArray savedDrills = PrefsStore.getJsonArray(
				Account.getCurrent().getUserPk() + "_saved_daily_drills");
		// A user with nothing saved gets an empty array, never null.
		if (savedDrills == null) savedDrills = new JSONArray();
		return savedDrills;
	}

	public ShotSeries buildSavedDrillsMenu(Context context) {
		JSONArray savedDrills = loadSavedArray();

		//** add the list of saved challenges
		ShotSeries savedGroup = new ShotSeries(context.getString(R.string.saved_daily_challenges));

		//** add each available drill
		Drill todaysDrill = getDailyDrill();
		for (int i = 0; i < savedDrills.length(); i++) {
			int value = savedDrills.optInt(i, 0);

			//** don't add today's drill to the saved list
			if (todaysDrill != null && todaysDrill.sequence == value) {
				continue;  // try the next item
			}

			savedGroup.addShot(findDrill(value));
		}

		//** return null if no saved shots are found
		if (savedGroup.getShots().size() == 0) return null;

		return savedGroup;
	}

	/**
	 * Uses the day of the year to determine which drill is available today.
	 */
	public Drill getDailyDrill() {
		// Adds one more to the 1-based index, so day 60 with 52 drills looks up sequence 10.
		return findDrill(todayIndex() + 1);
	}

	public boolean isSaved(Drill drill) {
		JSONArray savedDrills = loadSavedArray();

		//** look for the sequence number in the saved array
		for (int i = 0; i < savedDrills.length(); i++) {
			if (savedDrills.optInt(i, 0) == drill.sequence) return true;
		}

		return false;
	}

	/**
	 * Builds the list of daily drills.
	 */
	public void initDrills() {
		// Calling this again does nothing once the list is filled. getInstance relies on that.
		if (drills.size() > 0) return;  // initialize once

		drills.add(new DailyDrill2());
		drills.add(new Daily2Drill());
		drills.add(new Daily3Drill());
		drills.add(new Daily4Drill());
		drills.add(new DailyCourse5());
		drills.add(new Daily6Drill());
		drills.add(new DailyDrill7());
		drills.add(new DailyEightDrill());
		drills.add(new DailyChallengeNine());
		drills.add(new DailyTenDrill());
		drills.add(new DailyChallenge11());
		drills.add(new DailyDrill12());
		drills.add(new Daily13Drill());
		drills.add(new Daily14Drill());
		drills.add(new DailyDrill15());
		drills.add(new Daily16Drill());
		drills.add(new DailyChallenge17());
		drills.add(new DailyChallenge18());
		drills.add(new DailyChallenge19());
		drills.add(new Daily20Drill());
		drills.add(new DailyDrillCourse());
		drills.add(new DailyCourse22());
		drills.add(new DailyChallenge23());
		drills.add(new DailyCourse24());
		drills.add(new Daily25Drill());
		drills.add(new DailyChallenge26());
		drills.add(new DailyDrill27());
		drills.add(new DailyCourse28());
		drills.add(new DailyChallenge29());
		drills.add(new Daily30Drill());
		drills.add(new DailyDrill31());
		drills.add(new DailyDrill32());
		drills.add(new Daily33Drill());
		drills.add(new DailyBeepDrill());
		drills.add(new DailyDrill35());
		drills.add(new DailyDrill36());
		drills.add(new DailyChallenge37());
		drills.add(new DailyCourse38());
		drills.add(new DailyCourse39());
		drills.add(new Daily40Drill());
		drills.add(new Daily41Drill());
		drills.add(new DailyCourse42());
		drills.add(new DailyDrill43());
		drills.add(new DailyDrill44());
		drills.add(new Daily45Drill());
		drills.add(new DailyChallenge46());
		drills.add(new DailyDrill47());
		drills.add(new Daily48Drill());
		drills.add(new DailyChallenge49());
		drills.add(new DailyDrill50());
		drills.add(new DailyCourse51());
		drills.add(new DailyDrill52());
	}

	public void removeSaved(Drill drill) {
		JSONArray savedDrills = loadSavedArray();

		//** scan for the value we're going to remove
		for (int idx = 0; idx < savedDrills.length(); idx++) {
			if (savedDrills.optInt(idx, 0) == drill.sequence) {
				//** delete by index
				savedDrills.remove(idx);
				break;
			}
		}

		//** finally, save the list
		saveSavedDrills(savedDrills);

		//** ensure that this update gets sync'd to the server
		Account.getCurrent().setSettingsSyncPending(true);
	}

}
