/*
 * Holds the pass criteria for one training challenge and judges recorded sessions against them.
 * Fluent setters fill the thresholds, and a zero value switches most checks off. passes runs every
 * check in a fixed order, and each failing check adds a FailureReason to the shared failures list.
 * passes clears that list first, so it only ever describes the latest call. matches and qualifies
 * decide which drills a challenge covers, and toJson exports the active parameters; when days is
 * set, getStreakRatio measures shots over consecutive days through countShotsBetween.
 */
package app.training;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Challenge {
    /**
     * -1 means no required drill; matches compares a drill id against this and against shotTypes.
     */
    public int requiredId = -1;
    public float averageScore;
    public float averageSplit;
    public float lastShotScore;
    /**
     * The exact session size in checkShotCount and checkCadence, and the daily quota in
     * getStreakRatio; zero turns the shot count check off.
     */
    protected int shotsAllowed;
    public int passingShots;
    public float passingScore;
    public float parTime;
    public float totalTime;
    /**
     * Divisor in getPassRatio; at the default 1.0 the ratio is just the number of passing
     * sessions.
     */
    public float multiplier = 1.0f;
    public String readyText = null;
    public float duration;
    /**
     * Above zero this enables checkZentaTix and makes checkShotCount pass without looking at the
     * session.
     */
    public int zentaTixRequired;
    public boolean enabled = false;
    /**
     * Filled by the check methods with FailureReason entries and cleared at the start of each
     * passes call.
     */
    public ArrayList failures = new ArrayList();
    public ArrayList shotTypes = new ArrayList();
    /**
     * Sums shot_count over every session matching the challenge query from start (inclusive) to
     * end (exclusive), both converted from milliseconds to whole seconds. The query's own
     * timestamp clauses are removed first so only this window applies. No matching rows give 0.
     */
    public static int countShotsBetween(Calendar start, Calendar end) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        DrillQuery query = CourseManager.buildChallengeQuery();
        query.removeTimeStampClauses();
        query.whereClauses.add("time_stamp>=" + start.getTimeInMillis() / 1000);
        query.whereClauses.add("time_stamp<" + end.getTimeInMillis() / 1000);
        String sql = "SELECT shot_count FROM sessions WHERE " + query.getWhereClause();
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                count += cursor.getInt(0);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return count;
    }
    private String tag = "Challenge";
    /**
     * Above zero this makes the challenge a streak: qualifies returns false, checkShotCount
     * passes, and getStreakRatio scores this many days.
     */
    private int days = 0;

    public Challenge setAverageSplit(float splitThresold) {
        averageSplit = splitThresold;
        return this;
    }
    public Challenge setLastShotScore(float score) {
        lastShotScore = score;
        return this;
    }
    public Challenge setZentaTixRequired(int requiredShots) {
        zentaTixRequired = requiredShots;
        return this;
    }
    public Challenge setAverageScore(float score) {
        averageScore = score;
        return this;
    }
    public Challenge setAverageScoreAndShots(float score, int allowedShots) {
        averageScore = score;
        shotsAllowed = allowedShots;
        return this;
    }
    public Challenge setPassingShots(int shotCount) {
        passingShots = shotCount;
        return this;
    }
    public Challenge setPassingShotsAndShots(int passingShots, int shotsAllowed) {
        this.shotsAllowed = shotsAllowed;
        this.passingShots = passingShots;
        return this;
    }
    public Challenge setPassingScore(float timeLimit) {
        passingScore = timeLimit;
        return this;
    }
    public Challenge setParTime(float parTime) {
        this.parTime = parTime;
        return this;
    }
    public Challenge setTotalTime(float timeAllowed) {
        totalTime = timeAllowed;
        return this;
    }
    public Challenge setReadyText(String text) {
        readyText = text;
        return this;
    }
    public Challenge setMultiplier(float value) {
        multiplier = value;
        return this;
    }
    public Challenge setDays(int days) {
        this.days = days;
        return this;
    }
    public Challenge setEnabled(boolean b) {
        enabled = b;
        return this;
    }
    public Challenge setShotsAllowed(int shots) {
        shotsAllowed = shots;
        return this;
    }
    public Challenge addShotType(int id) {
        shotTypes.add(id);
        return this;
    }
    public Challenge setDuration(float value) {
        duration = value;
        return this;
    }

    /**
     * Returns 1.0 when days is 0. Otherwise it builds day windows from today's midnight backwards,
     * one day at a time. Once a midnight falls before the challenge date, that date becomes the
     * last window start, so earlier shots never count. Each window runs to the next midnight, its
     * count is capped at shotsAllowed, and a short day after the first ends the walk.
     */
    public float getStreakRatio() {
        if ( days == 0 )
            return 1.0f;

        Date testDate = CourseManager.getChallengeDate();
        Calendar now = Calendar.getInstance();
        now.setTime(testDate);
        ArrayList dates = new ArrayList();
        for( int i = 0; i < days; i++ ) {
            Calendar dayCal = Calendar.getInstance();
            dayCal.add(Calendar.DAY_OF_MONTH, i * -1);
            dayCal = Utilities.clearTimeOfDay(dayCal);
            if ( now.getTimeInMillis() > dayCal.getTimeInMillis()) {
                dates.add(now);
                break;
            }
            dates.add(dayCal);
        }
        // The denominator always uses days, so days cut off by the challenge date count as missed.
        // With days 3 and shotsAllowed 10, daily counts 10, 12, 4 give 10 + 10 + 4 = 24/30 = 0.8,
        // while 10, 4, 10 stop at the second day and give 14/30.
        int totalShots = days * shotsAllowed;
        int foundShots = 0;
        for( int j = 0; j < dates.size(); j++ ) {
            Calendar start = (Calendar)dates.get(j);
            Calendar end = Calendar.getInstance();
            end.setTime(start.getTime());
            end = Utilities.clearTimeOfDay(end);
            //one day interval
            end.add(Calendar.DAY_OF_MONTH, 1);
            int shotCount = Math.min(countShotsBetween(start, end), shotsAllowed);
            foundShots += shotCount;
            //First day does not check for "continuous" streak
            if (( shotCount < shotsAllowed ) && ( j != 0 )) {
                break;
            }
        }
        // With shotsAllowed 0 both sides are 0 and the float division yields NaN.
        return (float)foundShots / (float)totalShots;
    }
    /**
     * Counts the sessions that pass and divides by multiplier, so 3 passing sessions with
     * multiplier 2.0 give 1.5. Because each passes call clears failures, afterwards the list holds
     * only the last session's reasons.
     */
    public float getPassRatio(ArrayList<Session> shots) {
        int count = 0;
        Iterator iterator = shots.iterator();
        while(iterator.hasNext()) {
            Session shot = (Session) iterator.next();
            if (passes(shot)) {
                count++;
            }
        }
        return (float) count / multiplier;
    }
    public DrillQuery getShotFilter() {
        DrillQuery query = CourseManager.buildChallengeQuery();
        query.addDrillIds(shotTypes);
        return query;
    }
    public abstract String describe(Context context, int drillId);
    /**
     * Returns null when rid does not match. Only parameters with an effect are written: a positive
     * shot count, duration, passing score and par time, and a non-null ready text. A JSONException
     * is logged and the partly filled object is still returned.
     */
    public JSONObject toJson(int rid) {
        if (!matches(rid)) return null;
        JSONObject json = new JSONObject();
        try {
            //Hide params that are no-op
            int shotCount = getShotsAllowed();
            if (shotCount > 0) json.put("shots_allowed", shotCount);
            if (readyText != null) json.put("ready", readyText);
            if (duration > 0) json.put("duration", (float) duration);
            if (passingScore > 0) json.put("passing_score", (float) passingScore);
            if (parTime > 0) json.put("par_time", (float) parTime);
        } catch (JSONException ex){
            DebugLog.logError(tag, "" + ex, ex);
        }
        return json;
    }
    public int getDays() {
        return days;
    }
    public ArrayList getMatchingShots() {
        return Session.queryWhere( getShotFilter().getWhereClause());
    }
    public int getShotsAllowed() {
        return shotsAllowed;
    }
    /**
     * Active only when zentaTixRequired is above zero. Entries whose success flag is true are
     * counted, and entries that are not objects are skipped. One success against 2 required
     * records a failure with "2" and "1".
     */
    public boolean checkZentaTix(Session attempt) {

        if (zentaTixRequired > 0) {
            JSONArray noShoots = attempt.getNoShoots();
            int found = 0;
            for(int i= 0; i < noShoots.length(); i++) {
                JSONObject zentaTix = noShoots.optJSONObject(i);
                if ( zentaTix == null) continue;
                DebugLog.logInfo(tag, "ZentaTix: " + zentaTix.toString());
                found += zentaTix.optBoolean("success") ? 1: 0;
            }
            if(found >= zentaTixRequired){
                return true;
            } else {
                failures.add(new FailureReason(R.string.shoot_no_shoot, "" + zentaTixRequired, "" + found));
                return false;
            }
        }
        return true;
    }
    /**
     * Challenges containing any of these drill ids get the exact-count check in checkCadence.
     */
    public boolean usesCadence() {
        return ( shotTypes.contains(23 )||
                 shotTypes.contains(24 )||
                 shotTypes.contains(25 ) );
    }

    /**
     * True when the challenge applies to the drill and the session fails it. Streak challenges
     * never qualify, and a challenge with no requiredId and no shotTypes applies to every drill.
     */
    public boolean qualifies(Session shot, Drill drill) {
        if (days > 0) return false;
        if (matches(drill.drillId)) {
            return !passes(shot);
        } else if (( requiredId == -1 ) && ( shotTypes.size() == 0)){
            return !passes(shot);
        }
        return false;
    }
    public boolean matches(int rid) {
        return ( rid == requiredId ) || shotTypes.contains(rid);
    }
    /**
     * All eight checks run even after one fails, so failures lists every reason. Their return
     * values only drive the log lines, and the result is true exactly when no check added a
     * reason.
     */
    public boolean passes(Session shot) {
        //Need to collect all failure reasons
        failures.clear();

        if (!checkLastShot(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkAverage(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkPassingShots(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkTotalTime(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkShotCount(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkCadence(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkSplit(shot)) DebugLog.logInfo(tag, "Fail added.");
        if (!checkZentaTix(shot)) DebugLog.logInfo(tag, "Fail added.");

        if (failures.size() == 0) {
            return true;
        }
        return false;
    }
    /**
     * Active when averageSplit is above zero. The mean score, rounded by
     * Utilities.roundToTwoDecimals, must not exceed averageSplit; the failure shows both values
     * with an "s" suffix.
     */
    public boolean checkSplit(Session shot) {
        if ( averageSplit > 0 ) {
            float average = Utilities.roundToTwoDecimals(shot.getMeanScore());
            if (average <= averageSplit) {
                return true;
            } else {
                failures.add(new FailureReason(R.string.average_split, averageSplit + "s", Utilities.twoDecimalFormat.format(average) + "s"));
                return false;
            }
        }
        return true;
    }
    /**
     * Counts the shots not marked with the CADENCE invalid reason and requires exactly
     * getShotsAllowed of them, so too many fail as well as too few. For example, 9 valid shots
     * against 10 record "10" and "9".
     */
    public boolean checkCadence(Session shot) {
        if (usesCadence()) {
            //Verify cadence
            int expectedShots = getShotsAllowed();
            int foundShots = 0;
            Iterator iterator = shot.getShots().iterator();
            while(iterator.hasNext()){
                Shot baseShot = (Shot)iterator.next();
                if( !baseShot.hasInvalidReason("CADENCE") ) {
                    foundShots++;
                }
            }
            if ( expectedShots == foundShots ) {
                return true;
            } else {
                failures.add(new FailureReason(R.string.cadence, "" + expectedShots, "" + foundShots));
                return false;
            }
        }
        return true;
    }
    /**
     * Active when lastShotScore is above zero. A session with no last shot fails and reports 0 as
     * the found value; otherwise the score rounded to one decimal must reach the threshold.
     */
    public boolean checkLastShot(Session shot) {
        if ( lastShotScore > 0 ) {
            Shot baseShot = shot.getLastShot();
            float value = baseShot != null ? Utilities.roundToOneDecimal(baseShot.score) : 0.0f;
            if ( baseShot != null && value >= lastShotScore ) {
                return true;
            } else {
                failures.add(new FailureReason(R.string.last_shot_score, "" + lastShotScore, Utilities.oneDecimalFormat.format(value)));
                return false;
            }
        }
        return true;
    }
    /**
     * The session average is rounded to one decimal before the at-least comparison.
     */
    public boolean checkAverage(Session shot) {
        if ( averageScore > 0 ) {
            float average = Utilities.roundToOneDecimal(shot.averageScore);
            if (average >= averageScore) {
                return true;
            } else {
                failures.add(new FailureReason(R.string.average_score, "" + averageScore, Utilities.oneDecimalFormat.format(average)));
                return false;
            }
        }
        return true;
    }
    public boolean isPassingShot(Shot shot) {
        if (!meetsScore(shot)) return false;
        if (!meetsTime(shot)) return false;

        return true;
    }
    /**
     * Skipped for ZentaTix and streak challenges and when shotsAllowed is 0; otherwise the session
     * must hold exactly that many shots.
     */
    public boolean checkShotCount(Session shot) {
        if (zentaTixRequired > 0) return true;
        if (days > 0) return true;
        int totalShots =  getShotsAllowed();
        if ( totalShots > 0 ) {
            int foundShots = shot.getShotCount();
            if (foundShots == totalShots) {
                return true;
            } else {
                failures.add(new FailureReason(R.string.shot_count, "" + totalShots, "" + foundShots));
                return false;
            }
        }
        return true;
    }
    /**
     * This check has no off switch: passingShots 0 still needs one passing shot, so a session with
     * none fails with "1" and "0". Rapid drills such as HostageDrill report the shortfall as
     * hostages rescued.
     */
    public boolean checkPassingShots(Session shot) {
        int passes = 0;
        Iterator iterator = shot.getShots().iterator();
        while(iterator.hasNext()){
            Shot baseShot = (Shot)iterator.next();
            if ( isPassingShot(baseShot) ) passes++;
        }
        int requiredHits = passingShots == 0 ? 1 : passingShots;
        if ( passes >= requiredHits ) {
            return true;
        } else {
            int resId = shot.getDrill().isRapid()? R.string.hostages_rescued : R.string.passing_shots;
            failures.add(new FailureReason(resId, requiredHits + "", passes + ""));
            return false;
        }
    }
    /**
     * passingScore 0 accepts every shot; otherwise the score rounded to one decimal must be at
     * least passingScore.
     */
    public boolean meetsScore(Shot shot) {
        if ( passingScore == 0 ){
            return true;
        }
        if ( Utilities.roundToOneDecimal(shot.score) >= passingScore) {
            return true;
        }
        return false;
    }
    /**
     * parTime 0 accepts every shot; otherwise the split rounded to two decimals must not exceed
     * parTime.
     */
    public boolean meetsTime(Shot shot) {
        if ( parTime == 0 ){
            return true;
        }
        if ( Utilities.roundToTwoDecimals(shot.split) <= parTime) {
            return true;
        }
        return false;
    }
    /**
     * Compares the session's total score, rounded to two decimals, with totalTime. In the else
     * branch a local totalTime string hides the field, which is why the threshold is read as
     * this.totalTime.
     */
    public boolean checkTotalTime(Session shot) {
        if ( totalTime > 0 ) {
            if (Utilities.roundToTwoDecimals(shot.getTotalScore()) <= totalTime) {
                return true;
            } else {
                String totalTime = Utilities.twoDecimalFormat.format(shot.getTotalScore());
                failures.add(new FailureReason(R.string.total_time, this.totalTime + "s", totalTime + "s"));
                return false;
            }
        }
        return true;
    }


    /**
     * One failed criterion: a literal message or a string resource id, plus two details, which the
     * checks fill with the required and the found value. As a non-static inner class it needs a
     * Challenge instance.
     */
    public class FailureReason {
        private int resId;
        private String message;
        private String firstDetail;
        private String secondDetail;

        FailureReason(String message, String firstDetail, String secondDetail) {
            this.message = message;
            this.firstDetail = firstDetail;
            this.secondDetail = secondDetail;
        }

        FailureReason(int resId, String firstDetail, String secondDetail) {
            this.resId = resId;
            this.firstDetail = firstDetail;
            this.secondDetail = secondDetail;
        }

        public String getSecondDetail() {
            return secondDetail;
        }

        /**
         * A literal message wins when set; otherwise the resource id is resolved with the given
         * context.
         */
        public String getMessage(Context context) {
            if (message == null) {
                return context.getString(resId);
            } else {
                return message;
            }
        }

        public String getFirstDetail() {
            return firstDetail;
        }
    }
}
