package app.training;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.BuildFlags;

import com.velrazo.croberts.mantis.customviews.HistoryBarChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class SessionStats {
	private ArrayList sessions;
	public int shotCount, sessionCount, shotCountLast7Days, sessionCountLast7Days,
			shotCountToday, sessionCountToday;
	public double averageScore, averageScoreLast7Days, averageScoreToday;
	private Hashtable shotsBySession;

	/**
	 * Takes and returns seconds since the epoch, while Calendar works in milliseconds, hence the
	 * *1000 and /1000. Local midnight is reached by forcing AM and hour 0; milliseconds are not
	 * cleared.
	 */
	private static long startOfDay(long time_ms) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time_ms*1000);
		cal.set(Calendar.AM_PM, Calendar.AM);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis()/1000;
	}

	private static long startOfDaysAgo(int daysPrevious) {
		Calendar cal = Calendar.getInstance();

		//** add the correct number of days
		cal.add(Calendar.DAY_OF_MONTH, -(daysPrevious-1));

		return startOfDay(cal.getTimeInMillis()/1000);
	}

	/**
	 * Load up the summary data from the history DB.
	 */
	public static SessionStats load(StatsFilter filter) {
		//** get the list of sessions up to 500
		return loadWithLimit(filter, "500");
	}

	public static SessionStats loadWithLimit(StatsFilter filter, String limit) {
		ArrayList sessions = loadSessions(filter, limit);
		SessionStats result = new SessionStats();
		result.setSessions(sessions);

		//** invert the sessions to create a list of shots by session
		if (BuildFlags.isExtrasEnabled()) result.setShotsBySession(SessionStats.groupShotsBySession(sessions));

		//** tally up the same stats for contextual history
		result.sessionCount = countSessionsSince(filter.query(), null);
		result.shotCount = sumShotsSince(filter.query(), null);
		result.averageScore = averageScore(filter, null);

		result.sessionCountLast7Days = countSessionsSince(filter.query(), 7);
		result.shotCountLast7Days = sumShotsSince(filter.query(), 7);
		result.averageScoreLast7Days = averageScore(filter, 7);

		result.sessionCountToday = countSessionsSince(filter.query(), 1);
		result.shotCountToday = sumShotsSince(filter.query(), 1);
		result.averageScoreToday = averageScore(filter, 1);

		return result;
	}

	/**
	 * Calculate an overall average score using the average score for each session multiplied by
	 * the total shots for each session.
	 *
	 * @param filter drill filter information
	 * @param daysAgo  null to calculate for all available data; otherwise limit to the past N days
	 * @return average score
	 */
	public static double averageScore(StatsFilter filter, Integer daysAgo) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		//** build the query
		DrillQuery query = filter.buildQuery(true);

		//** filter by days ago
		if (daysAgo != null && daysAgo != 0) {
			query.whereClauses.add("time_stamp > " + startOfDaysAgo(daysAgo));
		}
		String queryText = query.toString();

		//** query for the average
		Cursor avgCursor = db.rawQuery("SELECT SUM(average_score * shot_count) / SUM(shot_count) FROM sessions" +
				(!queryText.isEmpty() ? " WHERE " + queryText : queryText), query.getSelectionArgArray());
		double averageScore = 0;
		// Rows with no matching sessions return NULL from SUM, which getDouble reads as 0.
		if (avgCursor.moveToFirst()) averageScore = avgCursor.getDouble(0);
		avgCursor.close();
		return averageScore;
	}

	public static double averageScoreAll(StatsFilter filter) {
		return averageScore(filter, null);
	}

	/**
	 * Count the number of sessions in the database for a particular drill filter.
	 *
	 * @param query  The drill filter query.
	 * @return the number of sessions
	 */
	public static int countSessions(DrillQuery query) {
		return countSessionsSince(query, null);
	}

	/**
	 * Count the number of sessions in the database for a particular drill filter.
	 *
	 * @param query  The drill filter query.
	 * @param daysInPast  null to count all available data; otherwise limit sessions to those within the past N days
	 * @return the number of sessions
	 */
	public static int countSessionsSince(DrillQuery query, Integer daysInPast) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String[] columns = new String[] {"id"};

		//** filter by days ago
		if (daysInPast != null && daysInPast != 0) {
			query.whereClauses.add("time_stamp > " + startOfDaysAgo(daysInPast));
		}

		//** query for the list of sessions
		Cursor sessionsCursor = db.query("sessions", columns, query.toString(), query.getSelectionArgArray(),
				null, null, null, null);
		// Counts rows by fetching ids rather than using COUNT(*).
		int result = sessionsCursor.getCount();
		sessionsCursor.close();

		return result;
	}

	public static int countSessionsAll(StatsFilter filter) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String[] columns = new String[] {"id"};

		//** query for the list of sessions
		DrillQuery query = filter.query();
		Cursor sessionsCursor = db.query("sessions", columns, query.toString(), query.getSelectionArgArray(),
				null, null, null, null);
		int result = sessionsCursor.getCount();
		sessionsCursor.close();

		return result;
	}

	/**
	 * Newest sessions first, capped at limit; load passes "500".
	 */
	public static ArrayList loadSessions(StatsFilter filter, String limit) {
		DrillQuery query = filter.query();
		ArrayList sessions = Session.querySessions(query.toString(), query.getSelectionArgArray(),
				"time_stamp DESC", limit);
		return sessions;
	}

	/**
	 * Like countSessionsSince, this changes the query passed in. A NULL sum for no rows reads as
	 * 0.
	 */
	public static int sumShotsSince(DrillQuery query, Integer daysAgo) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		//** filter by days ago
		if (daysAgo != null && daysAgo != 0) {
			query.whereClauses.add("time_stamp > " + startOfDaysAgo(daysAgo));
		}

		String queryText = query.toString();
		Cursor countCursor = db.rawQuery("SELECT SUM(shot_count) FROM sessions" +
				((queryText.length() > 0) ? (" WHERE " + queryText) : queryText),
				query.getSelectionArgArray());
		int sumShots = 0;
		if (countCursor.moveToFirst()) sumShots = countCursor.getInt(0);
		countCursor.close();

		return sumShots;
	}

	public static int sumShotsAll(StatsFilter filter) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		DrillQuery query = filter.query();
		String queryText = query.toString();
		Cursor countCursor = db.rawQuery("SELECT SUM(shot_count) FROM sessions" +
				((queryText.length() > 0) ? (" WHERE " + queryText) : queryText),
				query.getSelectionArgArray());
		int sumShots = 0;
		if (countCursor.moveToFirst()) sumShots = countCursor.getInt(0);
		countCursor.close();

		return sumShots;
	}

	/**
	 * Keys are local yyyy-MM-dd dates from SQLite, which buildHistoryChart looks up with the same
	 * format.
	 */
	public static HashMap countShotsByDay(StatsFilter filter) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		//** query for the shot count grouped by day
		DrillQuery query = filter.query();
		String queryText = query.toString();
		Cursor countCursor = db.rawQuery("SELECT date(time_stamp, 'unixepoch', 'localtime') dd, sum(shot_count) FROM sessions" +
				((queryText.length() > 0) ? (" WHERE " + queryText) : queryText) + " group by dd;",
				query.getSelectionArgArray());
		HashMap shotCount = new HashMap();
		while (countCursor.moveToNext()) {
			shotCount.put(countCursor.getString(0), countCursor.getInt(1));
		}
		countCursor.close();

		return shotCount;
	}

	public static Hashtable groupShotsBySession(ArrayList sessions) {
		//** invert the sessions to create a list of shots by session
		Hashtable shotsBySession = new Hashtable();
		StringBuilder sidClause = new StringBuilder();
		Iterator iter = sessions.iterator();
		while (iter.hasNext()) {
			Session session = (Session)iter.next();
			// Only scored drills add ids. If none qualify, the IN list is empty and matches no
			// shot rows.
			if (!session.getDrill().scored) continue;  // don't add a row for non-scored drills
			if (sidClause.length() > 0) sidClause.append(",");
			sidClause.append(session.sqlId);
		}
		String[] columns = new String[] {"session_id", "angle", "score"};
		// When extras are enabled, the extras column is fetched along with angle and score.
		if (BuildFlags.isExtrasEnabled()) columns = new String[] {"session_id", "angle", "score", "extras"};
		Cursor shotCursor = DatabaseHelper.getInstance().getReadableDatabase().query("shots", columns,
				"deleted = 0 AND session_id IN (" + sidClause.toString() + ")",
				null, null, null, null, null);
		if (shotCursor.moveToFirst()) {
			while (!shotCursor.isAfterLast()) {
				int sid = shotCursor.getInt(shotCursor.getColumnIndex("session_id"));
				ArrayList shots = (ArrayList)shotsBySession.get(sid);
				if (shots == null) {
					shots = new ArrayList();
					shotsBySession.put(sid, shots);
				}

				//** add this shot
				Shot shot = Shot.createShot(-1);
				shot.angle = shotCursor.getInt(shotCursor.getColumnIndex("angle"));
				shot.score = shotCursor.getFloat(shotCursor.getColumnIndex("score"));
				shots.add(shot);

				//** load the next row in preparation for exiting the loop
				shotCursor.moveToNext();
			}
		}
		shotCursor.close();
		return shotsBySession;
	}

	/**
	 * startDate and endDate are in milliseconds. Equal values mean no range was given, so the
	 * first session's day, in seconds from firstSessionTime, is scaled up.
	 */
	public static ArrayList buildHistoryChart(StatsFilter filter, long startDate, long endDate) {
		//** ensure we have a valid start_date
		if (startDate == endDate) startDate = SessionStats.firstSessionTime(filter) * 1000;

		//** build the history chart; we loop through days to catch ranges with no shots
		HashMap shotCount = countShotsByDay(filter);
		ArrayList historyValues = new ArrayList();
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(endDate);
		ArrayList daysOfWeek = AppSettings.getInstance().getSelectedDayIndexes();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Steps one day at a time and includes days with no shots as zero bars. The end day itself
		// is left out.
		while (startCal.getTimeInMillis() < endCal.getTimeInMillis()) {
			Integer shots = (Integer) shotCount.get(sdf.format(startCal.getTime()));
			// DAY_OF_WEEK runs 1 to 7 from Sunday, so minus one gives the 0-based index the
			// selected day list uses. That flag marks the bar.
			if (daysOfWeek.contains(startCal.get(Calendar.DAY_OF_WEEK)-1)) {
				if (shots == null) historyValues.add(new HistoryBarChart.BarEntry(0, true));
				else historyValues.add(new HistoryBarChart.BarEntry(shots, true));
			} else {
				if (shots == null) historyValues.add(new HistoryBarChart.BarEntry(0, false));
				else historyValues.add(new HistoryBarChart.BarEntry(shots, false));
			}
			startCal.add(Calendar.DAY_OF_MONTH, 1);
		}

		return historyValues;
	}

	public static long firstSessionTime(StatsFilter filter) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		//** query for the time of the earliest session
		DrillQuery query = filter.query();
		String queryText = query.toString();
		Cursor timeCursor = db.rawQuery("SELECT time_stamp FROM sessions" +
				((queryText.length() > 0) ? (" WHERE " + queryText) : queryText) +
				" ORDER BY time_stamp ASC LIMIT 1;", query.getSelectionArgArray());
		long firstTime = 0;
		if (timeCursor.moveToFirst()) firstTime = timeCursor.getLong(0);
		timeCursor.close();

		//** no sessions; default to now
		if (firstTime == 0) firstTime = new Date().getTime() / 1000;
		return SessionStats.startOfDay(firstTime);
	}

	public ArrayList getSessions() {
		return sessions;
	}

	public void setSessions(ArrayList sessions) {
		this.sessions = sessions;
	}

	public void setShotsBySession(Hashtable shotsBySession) {
		this.shotsBySession = shotsBySession;
	}
}
