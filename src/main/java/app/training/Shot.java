/*
 * Holds one shot's motion samples and the values derived from them, and moves the shot between
 * memory, the local shots table and JSON. The pitch and yaw lists are indexed by holdIndex,
 * pullIndex and shotIndex. computeAngleAndScore and the two trigger computations read those ranges
 * to fill angle, score, triggerPull and triggerHold, and truncate shifts the indices when samples
 * are dropped. Land points, invalid reasons and the konami score all live in the extras object,
 * which is written as text with every row write. A row exists once insertInto sets shotId, and
 * updateDatabase and deleteFromDatabase act only on a stored shot.
 */
package app.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.scoring.BaseTrace;
import app.scoring.Point2;
import app.shotgun2.ShotgunShot;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;
import archery.target.ArcheryTarget;
import archery2.ArcheryController;
import archery2.ArcherySession;
import archery2.ArcheryShot;

/**
 * Default shot class that handles all logic for shots
 * */
public abstract class Shot {
    // Base and derived info
    public float score;
    /**
     * checkCadence flags the shot when this falls outside 85 to 115 percent of the cadence it is
     * given.
     */
    public float split;
    /**
     * Degrees in the range 0 to 360 as set by computeAngleAndScore.
     */
    public float angle;
    /**
     * Half the diagonal of the pitch/yaw bounding box over samples pullIndex up to shotIndex.
     */
    public float triggerPull;
    /**
     * Same measure as triggerPull, over samples holdIndex up to pullIndex.
     */
    public float triggerHold;

    /**
     * The database column holds milliseconds, while JSON carries seconds with a fraction.
     */
    public Date timeStamp;

    /**
     * Lists of Float. Pitch and yaw must stay the same length so that one index reads matching
     * samples in both.
     */
    public ArrayList pitchSamples;
    public ArrayList yawSamples;
    public int problemType;

    public float peakScore;
    public float peakDelta;
    public float peakSplit;
    public float peakTrigger;
    public float peakPull;
    public float peakHold;
    public float peakSample;

    public float meanPitch;
    public float maxSpread;
    public float minSpread;
    public float meanYaw;

    public int shotCount;
    /**
     * Samples per second: 0.2 s before the shot is sampleRate * 0.2 samples. loadFromJson falls
     * back to 100 when none is given.
     */
    public int sampleRate;
    public int stepNumber;
    /**
     * The trigger computations take subLists between these, so they expect holdIndex <= pullIndex
     * <= shotIndex.
     */
    public int shotIndex;
    public int holdIndex;
    public int pullIndex;

    public boolean invalid = false;
    public boolean bullseye = false;
    public int defaultIndex = -1;
    /**
     * Cached label, filled by updateProblem or loadFromJson, or on demand by getProblem.
     */
    private ScoreLabel problem = null;

    /**
     * Serialized whole into the extras column, so any key put here is saved with the next insert
     * or update.
     */
    public JSONObject extras = new JSONObject();

    /**
     * Stored in the absolute_pitch and cant columns respectively.
     */
    public ArrayList absolutePitchSamples;
    public ArrayList absoluteRollSamples;

    public int sequence = 0;
    public boolean highlighted = false;

    public ArrayList scoreHistory;
    public ArrayList targetHistory;
    public int historyLimit;

    /**
     * Row id in the shots table. 0 means not stored, and deleteFromDatabase sets it back to 0.
     */
    public int shotId;
    public int seriesIndex;

    public boolean confirmed = false;
    public boolean pending = false;
    public boolean enabled = true;

    public boolean deleted = false;

    // Trace target information
    private BaseTrace target = new BaseTrace();

    public int gunType = 0;
    public boolean rightHanded = true;

    public boolean flagged = false;
    public boolean saved = false;

    /**
     * -1 is treated as gun type 0. The archery check runs before the test for 3, so it takes
     * precedence.
     */
    public static Shot createShot(int gunType) {
        if (gunType == -1)
            gunType = 0;

        if (ArcheryController.isSpecialMode(gunType))
            return new ArcheryShot();
        if (gunType == 3)
            return new ShotgunShot();
        else
            return new ShotRecord();
    }

    /**
     * Sets both the sector code and the cached label, so a later getProblem returns the label for
     * these arguments.
     */
    public void updateProblem(int gunType, boolean rightHanded) {
        problemType = ScoreLabel.getSector(score, angle, gunType, rightHanded);
        problem = ScoreLabel.getFlawForShot(problemType, gunType, rightHanded);
    }

    /**
     * A pitch range of 0.3 and a yaw range of 0.4 give sqrt(0.09 + 0.16) / 2 = 0.25. Equal indices
     * short-circuit to 0 because Collections.min throws on an empty list.
     */
    public void computeTriggerPull() {
        if (pullIndex == shotIndex) {
            triggerPull = 0.0f;
        } else {
            List<Float> adjPitchSamples = pitchSamples.subList(pullIndex, shotIndex);
            List<Float> adjYawSamples = yawSamples.subList(pullIndex, shotIndex);

            float minPitch = (float) Collections.min(adjPitchSamples);
            float maxPitch = (float) Collections.max(adjPitchSamples);
            float pitchDiff = maxPitch - minPitch;

            float minYaw = (float) Collections.min(adjYawSamples);
            float maxYaw = (float) Collections.max(adjYawSamples);
            float yawDiff = maxYaw - minYaw;

            triggerPull = (float) Math.sqrt(pitchDiff * pitchDiff + yawDiff * yawDiff) / 2.0f;
        }
    }

    /**
     * For an archery session with a target model, the point is also scaled by the target size and
     * shifted by 0.5. The centre maps to 0.5, and x = -25 on a 100-wide target maps to 0.25.
     */
    public void saveLandPoint(Session session, Point2 point, String targetGuid) {
        DebugLog.i("Shot", "Saving " + point.x + ", " + point.y + " as the land point");
        ArcheryTarget model = null;
        if (session instanceof ArcherySession)
            model = ((ArcherySession)session).getTargetModel();
        // A JSON failure is only logged; the database write and the session call below still run.
        try {
            if (model != null) {
                float xn = (point.x / model.getSize().width) + 0.5f;
                float yn = (point.y / model.getSize().height) + 0.5f;
                extras.put("normalized_x", xn);
                extras.put("normalized_y", yn);
            }
            extras.put("land_point_x", point.x);
            extras.put("land_point_y", point.y);
            if (targetGuid != null)
                extras.put("target_guid", targetGuid);
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }
        updateDatabase();

        session.clearPkIfUnset();
    }

    /**
     * Any exception is logged, and the fields put before it are still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray pitch = new JSONArray(pitchSamples);
            JSONArray yaw = new JSONArray(yawSamples);
            JSONArray absolutePitch = new JSONArray(absolutePitchSamples);
            JSONArray absoluteRoll = new JSONArray(absoluteRollSamples);
            String problemName;
            // Looks the label up from the problemType, gunType and rightHanded fields instead of
            // the cached problem, and writes NA when none matches.
            ScoreLabel problem = ScoreLabel.getFlawForShot(problemType, gunType, rightHanded);
            if (problem == null) {
                problemName = "NA";
            } else {
                problemName = problem.getName();
            }
            json.put("problem", problemName);
            json.put("score", score);
            json.put("angle", angle);
            json.put("split", split);
            json.put("pitch", pitch);
            json.put("yaw", yaw);
            json.put("absolute_pitch", absolutePitch);
            json.put("absolute_roll", absoluteRoll);
            json.put("extras", extras);
            json.put("trigger_hold", triggerHold);
            json.put("trigger_pull", triggerPull);
            json.put("shot_index", shotIndex);
            json.put("hold_index", holdIndex);
            json.put("pull_index", pullIndex);
            json.put("bullseye", bullseye);
            json.put("deleted", deleted);
            json.put("step_number", stepNumber);
            json.put("sample_rate", sampleRate);
            // Written as seconds with a fraction; loadFromJson multiplies by 1000 to get back
            // milliseconds.
            if(timeStamp != null)
                json.put("time_stamp", timeStamp.getTime()/1000.00);
        } catch (Exception e) {
            Log.i("alex", "Shot: There was an exception" + e.toString());
        }
        return json;
    }

    /**
     * Drops all samples before the provided index
     *
     * @param index the index to chop at
     */
    public void truncate(int index) {
        // index must not exceed any list's size, or subList throws. Absolute roll is trimmed only
        // when its length equals the pitch list's.
        if (absolutePitchSamples != null && absolutePitchSamples.size() > 0) {
            List<Float> adjPitchSamples = absolutePitchSamples.subList(index, absolutePitchSamples.size());
            // Copies the subList view into a new list so the result no longer depends on the old
            // list.
            absolutePitchSamples = new ArrayList<Float>(adjPitchSamples);
        }

        if (absoluteRollSamples != null && absoluteRollSamples.size() == pitchSamples.size()) {
            List<Float> adjRollSamples = absoluteRollSamples.subList(index, absoluteRollSamples.size());
            absoluteRollSamples = new ArrayList<Float>(adjRollSamples);
        }

        List<Float> adjPitchSamples = pitchSamples.subList(index, pitchSamples.size());
        pitchSamples = new ArrayList<Float>(adjPitchSamples);

        List<Float> adjYawSamples = yawSamples.subList(index, yawSamples.size());
        yawSamples = new ArrayList<Float>(adjYawSamples);

        // Indices shift by the number dropped and clamp at 0. With index 100, shotIndex 150
        // becomes 50 and holdIndex 80 becomes 0.
        shotIndex -= index;
        pullIndex -= index;
        holdIndex -= index;

        if (shotIndex < 0)
            shotIndex = 0;
        if (pullIndex < 0)
            pullIndex = 0;
        if (holdIndex < 0)
            holdIndex = 0;

        try {
            extras.put("truncated", true);
        } catch (JSONException e) {
            DebugLog.e("Shot", "" + e, e);
        }
    }

    /**
     * Updates row in DB
     */
    public void updateDatabase() {
        // 0 marks a shot with no row yet, so there is nothing to update.
        if (shotId == 0) {
            return;
        }

        // Only the scalar columns and extras are rewritten. The sample lists are written only by
        // toContentValues when the row is inserted.
        ContentValues values = buildContentValues();
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.update("shots", values, "id=" + shotId, null);
    }

    /**
     * Requires shotIndex >= sampleRate * 0.2 and >= 1, or the sample reads go out of range. At
     * sampleRate 100 the baseline is samples shotIndex-20 to shotIndex-11. With pitchDelta 0.3 and
     * yawDelta -0.4, atan(-0.75) = -0.6435 rad, plus π gives 143.13°. The magnitude 0.5 gives a
     * score of 100 - 40 = 60, or 20 for gun type 1, where the magnitude doubles.
     */
    public void computeAngleAndScore(int gunType) {
        // Average pitch & yaw from 0.2 seconds to 0.1 seconds before the shot
        int start = shotIndex - ((int)(sampleRate * 0.2));
        int end = shotIndex - ((int)(sampleRate * 0.1));
        float avgPitch = average(pitchSamples, start, end);
        float avgYaw = average(yawSamples, start, end);

        // Find angle at point of shot
        float shotPitch = (float)pitchSamples.get(shotIndex - 1);
        float shotYaw = (float)yawSamples.get(shotIndex - 1);

        // Both deltas compare the sample just before shotIndex with the baseline average.
        float pitchDelta = shotPitch - avgPitch;
        float yawDelta = shotYaw - avgYaw;

        // Prevent divide by zero from happening
        if (yawDelta == 0)
            yawDelta = (float) 0.000001;

        // atan alone spans only -90° to 90°. The sign checks below add π or 2π, so the final angle
        // lies in 0 to 360 degrees.
        double newAngle = Math.atan(pitchDelta / yawDelta);

        // Get appropriate angle depending on what quadrant its in
        if (pitchDelta > 0 && yawDelta < 0)
            newAngle = Math.PI + newAngle;
        else if (pitchDelta <= 0 && yawDelta < 0)
            newAngle = Math.PI + newAngle;
        else if (pitchDelta < 0 && yawDelta > 0)
            newAngle = (2 * Math.PI) + newAngle;

        angle = (float)Math.toDegrees(newAngle);

        float value = (float)(Math.pow(Math.pow(yawDelta, 2) + Math.pow(pitchDelta, 2), 0.5));
        if (gunType == 1) {
            value *= 2;
        }
        score = 100 - (value * 80);
        // Compress very low scores into a small positive range
        if (score < 10) {
            // (score + 50) / 6 stays below 10 for any score under 10. A score of -20 becomes 5,
            // and 9 becomes about 9.83.
            score = (score + 50) / 6;
        }

    }

    /**
     * Helper function to average the values from index first (inclusive) to last (exclusive)
     *
     * @param values the list of values to get the average of
     * @return average of the values in the given range
     */
    protected float average(ArrayList values, int first, int last) {
        // Sums in double. An empty range (first == last) gives 0/0, which is NaN.
        double total = 0.0;
        for (int i=first; i<last; i++) {
            total += (float)values.get(i);
        }

        return (float)(total / (last - first));
    }

    /**
     * Returns the target set representing this shot with the
     * requested type. The cached instance is only rebuilt when
     * the requested type differs from the cached one.
     */
    public BaseTrace getTargetSet(int size) {
        // A rebuilt set is traced from this shot. resetTarget's TYPE_NONE forces a rebuild on the
        // next call for any other type.
        if (target.type != size) {
            target = BaseTrace.createForType(size);
            target.onTrace(this);
        }
        return target;
    }

    /**
     * Clears the current target set
     */
    public void resetTarget() {
        target.type = BaseTrace.TYPE_NONE;
    }

    /**
     * Loads a Shot object from a cursor
     *
     * @param shotCursor the cusor pointing to which row to load
     */
    protected void loadFromCursor(Cursor shotCursor) {

        shotId = shotCursor.getInt(shotCursor.getColumnIndex("id"));

        problemType = shotCursor.getInt(shotCursor.getColumnIndex("problem_type"));
        int bullseyeValue = shotCursor.getInt(shotCursor.getColumnIndex("bullseye"));
        bullseye = bullseyeValue == 1;

        score = shotCursor.getFloat(shotCursor.getColumnIndex("score"));
        angle = shotCursor.getFloat(shotCursor.getColumnIndex("angle"));
        split = shotCursor.getFloat(shotCursor.getColumnIndex("split"));
        stepNumber = shotCursor.getInt(shotCursor.getColumnIndex("step_number"));

        shotIndex = shotCursor.getInt(shotCursor.getColumnIndex("shot_index"));
        pullIndex = shotCursor.getInt(shotCursor.getColumnIndex("pull_index"));
        holdIndex = shotCursor.getInt(shotCursor.getColumnIndex("hold_index"));
        triggerPull = shotCursor.getFloat(shotCursor.getColumnIndex("trigger_pull"));
        triggerHold = shotCursor.getFloat(shotCursor.getColumnIndex("trigger_hold"));
        deleted = shotCursor.getInt(shotCursor.getColumnIndex("deleted")) == 1;
        sampleRate = shotCursor.getInt(shotCursor.getColumnIndex("sample_rate"));
        long time = shotCursor.getLong(shotCursor.getColumnIndex("time_stamp"));
        // Milliseconds, the same value toContentValues writes.
        timeStamp = new Date(time);

        String pitchValues = shotCursor.getString(shotCursor.getColumnIndex("pitch"));
        String yawValues = shotCursor.getString(shotCursor.getColumnIndex("yaw"));
        String extraValues = shotCursor.getString(shotCursor.getColumnIndex("extras"));

        pitchSamples = new ArrayList();
        yawSamples = new ArrayList();
        absolutePitchSamples = new ArrayList();
        absoluteRollSamples = new ArrayList();

        // Each text column is parsed in its own try, so a bad value leaves only that list short
        // and the rest still load.
        try {
            if (pitchValues != null) {
                JSONArray pitchArray = new JSONArray(pitchValues);
                for (int i=0; i<pitchArray.length(); i++) {
                    pitchSamples.add((float)pitchArray.getDouble(i));
                }
            }
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }

        try {
            if (yawValues != null) {
                JSONArray yawArray = new JSONArray(yawValues);
                for (int i=0; i<yawArray.length(); i++) {
                    yawSamples.add((float)yawArray.getDouble(i));
                }
            }
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }

        String absolutePitchValues = shotCursor.getString(shotCursor.getColumnIndex("absolute_pitch"));
        try {
            if (absolutePitchValues != null) {
                JSONArray absolutePitchArray = new JSONArray(absolutePitchValues);
                for (int i = 0; i < absolutePitchArray.length(); i++) {
                    absolutePitchSamples.add((float) absolutePitchArray.getDouble(i));
                }
            }
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }

        String absoluteRollValues = shotCursor.getString(shotCursor.getColumnIndex("cant"));
        try {
            if (absoluteRollValues != null) {
                JSONArray absoluteRollArray = new JSONArray(absoluteRollValues);
                for (int i = 0; i < absoluteRollArray.length(); i++) {
                    absoluteRollSamples.add((float) absoluteRollArray.getDouble(i));
                }
            }
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }

        try {
            // Null or empty text keeps the current extras object.
            if (extraValues != null && !extraValues.isEmpty()) {
                extras = new JSONObject(extraValues);
            }
        } catch (Exception e) {
            DebugLog.e("Shot", "" + e, e);
        }
    }

    /**
     * Updates this Shot object to reflect a JSON object
     *
     * @param data the JSON data to read from
     */
    public void loadFromJson(JSONObject data) {
        // optDouble yields NaN for a missing key, so an absent angle or score becomes NaN.
        double answer = data.optDouble("angle");
        angle = (float)answer;

        answer = data.optDouble("score");
        score = (float)answer;

        boolean isRightHanded = data.optBoolean("right_handed");
        int type = data.optInt("gun_type");

        // The sector is derived from the score and angle rather than read from the data.
        problemType = ScoreLabel.getSector(score, angle, type, isRightHanded);

        bullseye = data.optBoolean("bullseye", false);

        // Text is parsed first. Only when it is empty does the code fall back to a nested object,
        // and a null result is replaced with an empty one.
        String extraData = data.optString("extras");
        if (extraData.length() > 0) {
            try {
                extras = new JSONObject(extraData);
            } catch (JSONException e) {
                Log.e("Shot", "Server null...");
            }
        } else {
            extras = data.optJSONObject("extras");
        }
        if (extras == null) {
            extras = new JSONObject();
        }

        pitchSamples = Utilities.jsonToFloatList( data.optJSONArray("pitch") );
        // Without pitch samples the method stops here. Yaw, indices, split, trigger values, time
        // stamp, sample rate and the cached label keep their old values.
        if (pitchSamples == null || pitchSamples.size() == 0) {
            return;
        }

        yawSamples = Utilities.jsonToFloatList( data.optJSONArray("yaw") );
        absolutePitchSamples = Utilities.jsonToFloatList(data.optJSONArray("absolute_pitch"));
        absoluteRollSamples = Utilities.jsonToFloatList(data.optJSONArray("absolute_roll"));

        answer = data.optDouble("split");
        split = (float)answer;

        answer = data.optDouble("trigger_hold");
        triggerHold = (float)answer;

        answer = data.optDouble("trigger_pull");
        triggerPull = (float)answer;

        shotIndex = data.optInt("shot_index");
        pullIndex = data.optInt("pull_index");
        holdIndex = data.optInt("hold_index");
        stepNumber = data.optInt("step_number");

        // -1 means the key is absent or not numeric, and then the long read is tried. Both paths
        // treat the value as seconds, so 12.5 becomes 12500 ms.
        double timeStampDouble = data.optDouble("time_stamp", -1);
        if (timeStampDouble != -1) {
            timeStamp = new Date((long)(timeStampDouble * 1000));
        } else {
            long timeStampLong = data.optLong("time_stamp");
            timeStamp = new Date(timeStampLong * 1000L);
        }

        sampleRate = data.optInt("sample_rate");
        if (sampleRate == 0) {
            sampleRate = 100;
        }

        problem = ScoreLabel.getFlawForShot(problemType, type, isRightHanded);
    }

    /**
     * Skips shots with no positive row id, then resets shotId to 0 so later updateDatabase calls
     * do nothing.
     */
    public void deleteFromDatabase() {
        if (shotId <= 0)
            return;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("shots", "id=" + shotId, null);
        shotId = 0;
    }

    public void onCleared() {

    }

    public JSONArray getInvalidReasons() {
        // Returns the array held inside extras, so changes made to it also change extras. A fresh
        // empty array is returned when none is stored.
        return extras.optJSONArray("invalid_reasons") == null ? new JSONArray() : extras.optJSONArray("invalid_reasons");
    }

    public int getKonamiScore() {
        // -1 stands for no score, which is what isKonami tests.
        return extras.optInt("konami_score", -1);
    }

    /**
     * A land point stored at exactly (0, 0) reads as no point. The normalized point, if any, is
     * attached as previous.
     */
    public Point2 getLandPoint() {
        double x = extras.optDouble("land_point_x", 0);
        double y = extras.optDouble("land_point_y", 0);
        if (x == 0 && y == 0)
            return null;
        Point2 point = new Point2((float)x, (float)y);
        point.previous = getNormalizedLandPoint();
        return point;
    }

    protected Point2 getNormalizedLandPoint() {
        double x = extras.optDouble("normalized_x", 0);
        double y = extras.optDouble("normalized_y", 0);
        if (x == 0 && y == 0)
            return null;
        return new Point2((float)x, (float)y);
    }


    /**
     * Caches the first label found. Later calls return it whatever arguments they pass, until
     * updateProblem or loadFromJson replaces it.
     */
    public ScoreLabel getProblem( int gunType, boolean rightHanded ) {
        if( problem == null ) {
            problem = ScoreLabel.getFlawForShot(problemType, gunType, rightHanded);
        }
        return problem;
    }

    /**
     * Row for a new insert: the shared scalar columns plus the session id, the four sample lists
     * as JSON text and the time in milliseconds.
     */
    public ContentValues toContentValues( int sessionId ) {
        JSONArray pitchArray = new JSONArray(pitchSamples);
        JSONArray yawArray = new JSONArray(yawSamples);
        JSONArray absolutePitchArray = new JSONArray(absolutePitchSamples);
        JSONArray absoluteRollArray = new JSONArray(absoluteRollSamples);
        ContentValues values = buildContentValues();
        values.put( "session_id", sessionId );
        values.put( "pitch", pitchArray.toString() );
        values.put( "yaw", yawArray.toString() );
        values.put( "absolute_pitch", absolutePitchArray.toString() );
        values.put( "cant", absoluteRollArray.toString() );
        if(timeStamp != null) {
            values.put( "time_stamp", timeStamp.getTime() );
        }
        return values;
    }

    public BaseTrace getTarget() {
        return target;
    }

    /**
     * Shared by toContentValues and updateDatabase, so a column added here is written on both
     * insert and update.
     */
    protected ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put( "score", score );
        values.put( "angle", angle );
        values.put( "split", split );
        values.put( "shot_index", shotIndex );
        values.put( "pull_index", pullIndex );
        values.put( "hold_index", holdIndex );
        values.put( "trigger_hold", triggerHold );
        values.put( "trigger_pull", triggerPull );
        values.put( "sample_rate", sampleRate );
        values.put( "step_number", stepNumber );
        values.put( "problem_type", problemType );
        values.put( "deleted", deleted );
        values.put( "extras", extras.toString() );
        return values;
    }

    /**
     * Checks run in order and the first that applies decides. On a desktop-class device, a
     * negative score is clamped to 0 before the shot is accepted. Otherwise the score must be
     * strictly above the algorithm's minScore: with minScore 20, a score of 20 is rejected and
     * 20.1 is accepted.
     */
    public boolean isValid() {
        if (BuildFlags.skipValidation) {
            return true;
        } else if (MantisDevice.getCurrent().isDesktopClass()) {
            if (score < 0) score = 0;
            return true;
        } else if (BuildFlags.isDemo() || BuildFlags.isTest()) {
            return true;
        }

        if (DataController.getInstance().getDetectionController().forceAccept) {
            return true;
        }

        DetectionAlgorithm current = DetectionAlgorithm.getCurrent();
        // Packet type E accepts every shot without a score check.
        if (current.packetType.equals("E")) {
            return true;
        } else if (current.minScore > 0) {
            return score > current.minScore;
        } else {
            return score > current.minScore;
        }
    }

    public boolean hasInvalidReason(String reason) {
        return containsReason(reason, getInvalidReasons());
    }

    /**
     * Compares each entry as text with equals, so matching is case-sensitive.
     */
    public boolean containsReason(String reason, JSONArray reasons) {
        for (int i = 0; i < reasons.length(); i ++) {
            if (reasons.optString(i).equals(reason)) {
                return true;
            }
        }
        return false;
    }

    public boolean isKonami() {
        return getKonamiScore() != -1;
    }

    /**
     * Keeps the row id returned by insert, which updateDatabase and deleteFromDatabase use
     * afterwards.
     */
    protected void insertInto(SQLiteDatabase db, Session session) {
        ContentValues values = toContentValues(session.sqlId);
        shotId = (int)db.insert("shots", null, values);
    }

    /**
     * For a cadence of 1.0, a split of 0.9 passes and 1.2 fails. Because the comparisons are
     * negated, a NaN split is also flagged, since every comparison with NaN is false.
     */
    public void checkCadence(float cadenceNs) {
        if ((!(split >= 0.85f * cadenceNs) ||
                !(split <= cadenceNs * 1.15f))) {
            if (!BuildFlags.relaxCadence) {
                addInvalidReason("CADENCE");
            }
        }
    }

    /**
     * Same measure as computeTriggerPull, over samples holdIndex up to pullIndex; equal indices
     * again give 0.
     */
    public void computeTriggerHold() {
        if (holdIndex == pullIndex) {
            triggerHold = 0.0f;
        } else {
            List<Float> adjPitchSamples = pitchSamples.subList(holdIndex, pullIndex);
            List<Float> adjYawSamples = yawSamples.subList(holdIndex, pullIndex);

            float minPitch = (float) Collections.min(adjPitchSamples);
            float maxPitch = (float) Collections.max(adjPitchSamples);
            float pitchDiff = maxPitch - minPitch;

            float minYaw = (float) Collections.min(adjYawSamples);
            float maxYaw = (float) Collections.max(adjYawSamples);
            float yawDiff = maxYaw - minYaw;

            triggerHold = (float) Math.sqrt(pitchDiff * pitchDiff + yawDiff * yawDiff) / 2.0f;
        }
    }

    /**
     * Always sets both invalid flags. The reason is appended only once, so repeated calls with the
     * same reason leave a single entry.
     */
    public void addInvalidReason(String reason) {
        invalid = true;
        try {
            extras.put("INVALID", true);
            JSONArray reasons = getInvalidReasons();
            if (!containsReason(reason, reasons)) {
                reasons.put(reason);
                // Needed when getInvalidReasons returned a new array; for the stored array it only
                // puts the same object again.
                extras.put("invalid_reasons", reasons);
            }
        }
        catch (JSONException e) {
            DebugLog.e("Shot", "" + e, e);
        }
    }

    /**
     * Storing -1 makes isKonami report false.
     */
    public void setKonamiScore(int key) {
        try {
            extras.put("konami_score", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
