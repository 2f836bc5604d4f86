/*
 * Stores, loads and syncs training sessions, each holding session-level fields plus a list of
 * shots. A Session is read from a SQLite "sessions" row or a server JSON object, and is written
 * back with toValues/buildValues for the database or toJson for the server. Static helpers query,
 * import, delete and reassign rows in the sessions and shots tables. forGunType picks the concrete
 * subclass before readFromCursor or readFromJson fills it in. sqlId is the local row id that shots
 * rows point to through session_id, while pk is the server id; rows with pk 0 are what
 * findUnsynced returns, and updateLocal(true) and assignFirearm both reset pk to 0. Shot edits
 * flow back through the drill: addShot and deleteShot reload the drill with the shots, recompute
 * averages and persist.
 */
package app.training;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;

import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.scoring.TraceAggregator;
import app.shotgun2.ShotgunSession;
import subuser.Subuser;
import subuser.SubuserManager;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;
import archery2.ArcheryController;
import archery2.ArcherySession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are chosen by forGunType. buildValues is protected, and toValues adds the identity
 * and drill columns on top of whatever it returns.
 */
public abstract class Session {

    /**
     * Tag for most DebugLog calls; a few methods log under "Shot" or a literal "Session" instead.
     */
    private static String logTag = "Session";

    /**
     * toJson omits this only when it is NaN, which is what readFromJson stores when the JSON has
     * no manual_score key.
     */
    public double manualScore = 0.0d;
    /**
     * Holds the last aggregation. pitchFor replaces it only when a different type is requested,
     * and deleteShot reprocesses it in place.
     */
    private TraceAggregator pitchCache = new TraceAggregator();
    public float averageScore;
    /**
     * Localized text built by setTimeSeconds; getTimeSeconds parses the number back out of it.
     */
    private String timeDisplay;
    /**
     * Fallback count used by getShotCount while the shots list is empty; filled from the
     * shot_count column or JSON key, or lazily by countShots.
     */
    private int shotCount;
    public boolean rightHanded;
    public String notes;
    /**
     * Raw list of Shot objects. An empty list on a stored session (sqlId > 0) makes getShots load
     * the rows from the shots table.
     */
    protected ArrayList shots;
    public boolean enabled;
    public Date timeStamp;
    public String drillName;
    public int drillId;
    /**
     * Local row id in the sessions table; 0 means the session has not been inserted locally, and
     * deleteLocal resets it to 0.
     */
    public int sqlId;
    /**
     * A fresh random UUID for every new session; it is the key sent in deletion requests and is
     * carried in toJson and toValues.
     */
    public String stamp;
    public String scoreType;
    public boolean locked;
    /**
     * When set, fetchFromServer keeps fetched shots in memory only and does not rewrite the shots
     * table.
     */
    public boolean skipSave;
    public int gunType;
    public int fireType;
    public int courseNumber;
    /**
     * Server id; 0 for sessions findUnsynced returns.
     */
    public int pk;
    public int firearmId;
    public int userPk;
    /**
     * Stored as text in the extras column and sent as an object in toJson. It holds the INVALID
     * flag, invalid_reasons and no_shoots.
     */
    public JSONObject extras;
    /**
     * setSubuser keeps this null instead of empty or "null", and toValues and toJson skip it when
     * null.
     */
    private String subuser;
    public String organizationId;
    /**
     * Index into getShots() of the selected shot; out-of-range values make getCurrentShot return
     * null.
     */
    public int stage;
    public int dailyId;

    /**
     * Resolved lazily by getDrill from drillId or dailyId, or set directly through setDrill.
     */
    protected Drill drill;

    /**
     * A new session is unsaved (sqlId and pk 0). firearmId -1 is the same "no firearm" value
     * countUnassigned and assignFirearm look for, and "trigger" is the same score type
     * readFromCursor falls back to.
     */
    public Session() {
        firearmId = -1;
        locked = false;
        skipSave = false;
        shots = new ArrayList();
        enabled = true;
        userPk = 0;
        stamp = UUID.randomUUID().toString();
        notes = "";
        extras = new JSONObject();
        courseNumber = -1;
        scoreType = "trigger";
    }

    /**
     * Returns sessions in query order, or an empty list when no rows match. Each row's gun_type
     * column picks the subclass before readFromCursor fills it. limit is the SQL LIMIT text, or
     * null for none.
     */
    public static ArrayList querySessions(String selection, String[] selectionArgs, String sortOrder, String limit) {
        ArrayList sessions = new ArrayList();
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("sessions", null, selection, selectionArgs, null, null, sortOrder, limit);
        // moveToFirst is false on an empty result, so the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int gunType = cursor.getInt(cursor.getColumnIndex("gun_type"));
                Session session = forGunType(gunType);
                session.gunType = gunType;
                session.readFromCursor(cursor);
                sessions.add(session);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return sessions;
    }

    /**
     * Counts every shots row for this session, including rows whose deleted flag is set, unlike
     * getShots, which drops deleted shots.
     */
    private int countShots() {
        if (sqlId == 0) {
            return 0;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("shots", null, "session_id=" + sqlId, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns every stored shot row, deleted or not; getShots does the filtering.
     */
    private ArrayList loadShots() {
        ArrayList shots = new ArrayList();
        if (sqlId == 0) {
            return shots;
        }
        DebugLog.logInfo(logTag, "SESSION SQL_ID: " + sqlId);
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("shots", null, "session_id=" + sqlId, null, null, null, null);
        // A cursor that comes back already closed makes the method wait 5 ms and call itself
        // again, repeating until an open cursor is returned.
        if (cursor.isClosed()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return loadShots();
        }
        DebugLog.logInfo(logTag, "SESSION SQL_ID BEGIN: " + sqlId);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                DebugLog.logInfo(logTag, "SESSION SQL_ID NEXT SHOT: " + sqlId);
                // createShot uses this session's gunType, so gunType must already be set when
                // shots are loaded.
                Shot shot = Shot.createShot(gunType);
                shot.loadFromCursor(cursor);
                shots.add(shot);
                cursor.moveToNext();
            }
        }
        cursor.close();

        DebugLog.logInfo(logTag, "SESSION SQL_ID DONE: " + sqlId);

        return shots;
    }

    /**
     * Counts sessions of one gun type whose firearm_id is NULL or -1, the same predicate
     * assignFirearm updates.
     */
    public static int countUnassigned(int gunType) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        String where = "(firearm_id IS NULL OR firearm_id=-1) AND gun_type=" + gunType;
        Cursor cursor = db.query("sessions", new String[]{"id"}, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Sessions whose server pk is still 0, newest first.
     */
    public static ArrayList findUnsynced() {
        ArrayList<String> filters = new ArrayList<>();
        filters.add("pk = 0");
        return queryWhere(Utilities.joinWithAnd(filters));
    }

    public static Session createDefault() {
        return new SessionStore();
    }

    /**
     * Shots are removed first through a subquery on sessions; if the sessions rows went first, the
     * subquery would find no ids and the shots rows would remain.
     */
    public static void deleteForUser(Account userAccount) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        String sql1 = " WHERE user_pk=" + userAccount.getUserPk();
        String sql2 = "SELECT id FROM sessions" + sql1;
        String sql = "DELETE FROM shots WHERE session_id IN (" + sql2 + ")";
        database.execSQL(sql);
        sql = "DELETE FROM sessions" + sql1;
        database.execSQL(sql);
    }

    /**
     * Replaces local copies of server sessions. Rows whose pk matches an incoming entry are
     * deleted first, then each entry is inserted. Entries carrying shot_summaries are inserted at
     * once along with their shots; the rest are batched into one transaction at the end.
     * Non-object entries and entries that throw JSONException are skipped. A null array does
     * nothing.
     */
    static void importSessions(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
        // This must run before the inserts so a re-imported session replaces its old row instead
        // of duplicating it.
        deleteByPks(database, jsonArray);
        ArrayList<ContentValues> sessionRows = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject sessionJson = jsonArray.optJSONObject(i);
                if (sessionJson == null) {
                    continue;
                }
                int importedGunType = sessionJson.optInt("gun_type");
                Session session = forGunType(importedGunType);
                // gunType is set before readFromJson because readFromJson never reads gun_type but
                // uses gunType to build each Shot.
                session.gunType = importedGunType;
                session.readFromJson(sessionJson);

                if (BuildFlags.hasFirearms()) {
                    Firearm firearm = Firearm.fromJson(sessionJson.optJSONObject("firearm"));
                    // A firearm is stored only when both make and model are non-empty; the session
                    // then points at the saved firearm's local id.
                    if (firearm != null && firearm.make.length() > 0 && firearm.model.length() > 0) {
                        firearm.gunType = importedGunType;
                        firearm.arsenal = true;
                        firearm.save();
                        session.firearmId = firearm.id;
                    }
                }

                // toValues also writes the current account's user_pk or organization, which
                // overrides the user_pk from buildValues.
                ContentValues row = session.toValues();
                JSONArray shotSummaries = sessionJson.optJSONArray("shot_summaries");
                if (shotSummaries != null) {
                    // SQLite insert returns the new row id, or -1 on failure, and that value
                    // becomes every shot's session_id.
                    insertShots(database, shotSummaries, (int) database.insert("sessions", null, row));
                } else {
                    sessionRows.add(row);
                }
            } catch (JSONException e) {
                // Skip malformed session entries.
            }
        }

        // Deferred rows share one transaction. Any exception is logged, and endTransaction then
        // runs without setTransactionSuccessful, so none of the batched rows are kept.
        database.beginTransaction();
        try {
            for (ContentValues row : sessionRows) {
                database.insert("sessions", null, row);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts one row per summary object. score and angle are required: getDouble throws when
     * either is missing, which skips setTransactionSuccessful and so discards every shot of this
     * session. A missing or empty extras string is stored as "{}".
     */
    private static void insertShots(SQLiteDatabase database, JSONArray shotSummaries, int sessionId) {
        database.beginTransaction();
        try {
            for (int i = 0; i < shotSummaries.length(); i++) {
                JSONObject shot = shotSummaries.optJSONObject(i);
                if (shot != null) {
                    String extras = shot.optString("extras");
                    if (extras.equals("")) {
                        extras = "{}";
                    }
                    ContentValues shotRow = new ContentValues();
                    shotRow.put("session_id", sessionId);
                    shotRow.put("score", shot.getDouble("score"));
                    shotRow.put("angle", shot.getDouble("angle"));
                    shotRow.put("extras", extras);
                    shotRow.put("deleted", false);
                    database.insert("shots", null, shotRow);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures here are ignored.
        } finally {
            database.endTransaction();
        }
    }

    private void setShotCount(int shotCount) {
        this.shotCount = shotCount;
    }

    /**
     * The archery build flag overrides the gun type. Otherwise -1 goes to createDefault (a
     * SessionStore, the same as the fallback), 3 gives a ShotgunSession, a type
     * ArcheryController.isSpecialMode accepts gives an ArcherySession, and anything else gives a
     * SessionStore. For example, gunType 3 without the archery flag yields a ShotgunSession.
     */
    public static Session forGunType(int gunType) {
        if (BuildFlags.archery) {
            return new ArcherySession();
        }
        if (gunType == -1) {
            return Session.createDefault();
        } else if (gunType == 3) {
            return new ShotgunSession();
        } else if (ArcheryController.isSpecialMode(gunType)) {
            return new ArcherySession();
        }
        return new SessionStore();
    }

    private void setTimeDisplay(String timeDisplay) {
        this.timeDisplay = timeDisplay;
    }

    /**
     * Adds the session's stamp to the persisted pending list, then sends every pending pk and
     * stamp in one request. Both lists are cleared only when the server answers success "true", so
     * a failed request leaves them to be sent again on the next call. A null session only resends
     * what is pending, and nothing is sent when both lists are empty. Nothing here adds to the pk
     * list.
     */
    public static void queueDeletion(Session session) {
        JSONArray sessionPks = PrefsStore.getJsonArray("sessions_to_delete");
        JSONArray sessionStamps = PrefsStore.getJsonArray("session_stamps_to_delete");
        if (sessionPks == null) {
            sessionPks = new JSONArray();
        }
        if (sessionStamps == null) {
            sessionStamps = new JSONArray();
        }
        if (session != null) {
            sessionStamps.put(session.stamp);
            PrefsStore.putJsonArray("session_stamps_to_delete", sessionStamps);
        }
        if (sessionPks.length() == 0 && sessionStamps.length() == 0) {
            return;
        }
        Account account = Account.getCurrent();
        JSONObject payload = new JSONObject();
        try {
            payload.put("secret_key", "YOUR_SECRET_KEY");
            payload.put("session_pks", sessionPks);
            payload.put("session_stamps", sessionStamps);
            // Without a current account the request identifies the device by the account uuid
            // instead of user credentials.
            if (account == null) {
                payload.put("uuid", Account.getUserUuid());
            } else {
                payload.put("user_pk", account.getUserPk());
                payload.put("user_secret_key", account.getSecretKey());
            }
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // optString turns a boolean true into "true", so this matches either a boolean or
                // a string success value.
                if ("true".equals(json.optString("success"))) {
                    PrefsStore.putJsonArray("sessions_to_delete", new JSONArray());
                    PrefsStore.putJsonArray("session_stamps_to_delete", new JSONArray());
                }
            }
        };
        apiClient.request("delete-sessions/", payload);
    }

    // Remove sessions with the matching sync ids
    private static void deleteByPks(SQLiteDatabase database, JSONArray jsonArray) {
        // Builds a comma-separated id list from each entry's pk, falling back to id; an entry with
        // neither contributes 0.
        StringBuilder pkList = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject row = jsonArray.optJSONObject(i);
            if (row == null) continue;
            if (i > 0) {
                pkList.append(",");
            }
            pkList.append(row.optInt("pk", row.optInt("id")));
        }
        // Shots go first because their subquery needs the sessions rows that the next line
        // deletes.
        database.delete("shots", "session_id in ( select id from sessions where sessions.pk IN (" + pkList.toString() + "))", null);
        database.delete("sessions", "pk IN (" + pkList + ")", null);
    }

    /**
     * Gives every unassigned session of the firearm's gun type this firearm id, and sets their pk
     * to 0 so findUnsynced returns them.
     */
    public static void assignFirearm(Firearm firearm) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("firearm_id", firearm.id);
        vals.put("pk", 0);

        String where = "(firearm_id IS NULL OR firearm_id=-1) AND gun_type=" + firearm.gunType;

        db.update("sessions", vals, where, null);
    }

    /**
     * Full row for an insert: buildValues plus identity, drill and ownership columns. drill_name
     * is "Open Training" whenever drillId <= 0, and time_stamp is stored in whole seconds. A
     * current account is required, because isGuest is called on it directly.
     */
    private ContentValues toValues() {
        ContentValues vals = buildValues();
        vals.put("stamp", stamp);
        vals.put("score_type", scoreType);
        vals.put("drill_id", drillId);
        vals.put("daily_id", dailyId);
        if (drillId > 0) {
            vals.put("drill_name", drillName);
        } else {
            vals.put("drill_name", "Open Training");
        }
        vals.put("course_number", courseNumber);
        if(timeStamp != null) vals.put("time_stamp", timeStamp.getTime() / 1000L);
        if (subuser != null)
            vals.put("subuser", subuser);
        Account account = Account.getCurrent();
        if (!account.isGuest()) {
            // A positive user pk takes precedence. Otherwise, an account with an organization
            // stores its username in the organization_id column.
            if (account.getUserPk() > 0) {
                vals.put("user_pk", account.getUserPk());
            } else if (account.organization != null) {
                vals.put("organization_id", account.username);
            }
        }

        return vals;
    }

    /**
     * Non-positive ids return null without querying.
     */
    public static Session findById(int sessionId) {
        if (sessionId <= 0) {
            return null;
        }
        ArrayList<String> filters = new ArrayList<>();
        filters.add("id=" + sessionId);
        ArrayList sessions = queryWhere(Utilities.joinWithAnd(filters));
        return !sessions.isEmpty() ? (Session) sessions.get(0) : null;
    }

    public static ArrayList queryByFilter(DrillQuery drillQuery) {
        return querySessions(drillQuery.buildWhereClause(), drillQuery.getSelectionArgArray(), "time_stamp DESC", drillQuery.limit);
    }

    public static ArrayList queryWhere(String selection) {
        return querySessions(selection, null, "time_stamp DESC", null);
    }

    /**
     * The in-memory list size wins when the list is non-empty. Otherwise a stored session with a
     * cached count of 0 counts its shots rows once. For example, a session read from a row with
     * shot_count 5 and no loaded shots returns 5 without a query.
     */
    public int getShotCount() {
        if (shots != null && shots.size() > 0) {
            return shots.size();
        } else if (sqlId > 0 && shotCount == 0) {
            shotCount = countShots();
        }
        return shotCount;
    }

    /**
     * Loads from the database only for a stored session with an empty list, and drops shots
     * flagged deleted. If every stored shot is deleted, the list stays empty and the load repeats
     * on each call.
     */
    public ArrayList getShots() {
        if (sqlId > 0 && (shots == null || shots.size() == 0)) {
            ArrayList newShots = loadShots();
            DebugLog.logInfo(logTag, "ALL SHOT FOUND: " + newShots.size());
            shots.clear();
            for (Shot shot : (ArrayList<Shot>) newShots) {
                if (!shot.deleted) {
                    shots.add(shot);
                }
            }
        }
        return shots;
    }

    /**
     * Strips "s" and converts a comma decimal separator, so "12,5s" becomes 12.5. A null or
     * unparsable timeDisplay is logged and gives 0.
     */
    public double getTimeSeconds() {
        double timeSeconds = 0.0d;
        try {
            timeSeconds = Double.valueOf(timeDisplay.replace(",", ".").replace("s", "").replace("s", ""));
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }
        return timeSeconds;
    }

    public String getTimeDisplay() {
        return timeDisplay;
    }

    /**
     * An unset timestamp returns the current time without storing it, unlike toJson, which stores
     * it.
     */
    public Date getTimeStamp() {
        if (timeStamp == null) {
            return new Date();
        }
        return timeStamp;
    }

    /**
     * Sums each non-deleted shot's split, not its score.
     */
    public float getTotalScore() {
        float totalScore = 0.0f;
        for (Shot shot : (ArrayList<Shot>) getShots()) {
            totalScore += shot.split;
        }
        return totalScore;
    }

    /**
     * Holds the columns shared by inserts (through toValues) and updateLocal. user_pk is written
     * only when positive, so an update with userPk 0 leaves the stored column as it was.
     * shot_count comes from getShotCount and may trigger a count query.
     */
    protected ContentValues buildValues() {
        ContentValues vals = new ContentValues();
        vals.put("pk", pk);
        if (userPk > 0)
            vals.put("user_pk", userPk);
        vals.put("time_display", getTimeDisplay());
        vals.put("fire_type", fireType);
        vals.put("gun_type", gunType);
        vals.put("average_score", averageScore);
        vals.put("right_handed", rightHanded);
        vals.put("firearm_id", firearmId);
        vals.put("notes", notes);
        vals.put("shot_count", getShotCount());
        vals.put("extras", extras.toString());
        vals.put("manual_score", manualScore);
        return vals;
    }

    public boolean hasTimeDisplay() {
        return timeDisplay != null && !timeDisplay.isEmpty();
    }

    public boolean hasDrill() {
        return drill != null;
    }

    public boolean hasInvalidReason(String reason) {
        return containsReason(reason, getInvalidReasons());
    }

    /**
     * Compares by optString, so a non-string entry matches only if its string form equals the
     * reason.
     */
    public boolean containsReason(String reason, JSONArray reasons) {
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.optString(i).equals(reason)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A session with userPk 0 counts as owned by whoever is signed in.
     */
    public boolean isOwnedByCurrentUser() {
        if (userPk == 0) {
            return true;
        }
        Account account = Account.getCurrent();
        return userPk == account.getUserPk();
    }

    /**
     * getDrill resolves the drill field first; the log line afterwards reads that field directly.
     */
    public void loadDrillWithShots() {
        DebugLog.logInfo("Session", "Loading up drill with shots...");
        getDrill().loadSession(this);
        DebugLog.logInfo("Session", "We have " + drill.steps.size() + " steps");
    }

    /**
     * Asks the server for this session by pk. A non-empty shot list replaces the in-memory shots.
     * The callback is told of success before persisting, and then this session's stored shots are
     * deleted and reinserted from the new list. An "error" key in the response goes to onError and
     * nothing else happens.
     */
    public void fetchFromServer(final Account.AccountCallback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("secret_key", "YOUR_SECRET_KEY");
            payload.put("user_pk", Account.getCurrent().getUserPk());
            payload.put("session_pk", pk);
            payload.put("user_secret_key", Account.getCurrent().getSecretKey());
        } catch (Exception e) {
            DebugLog.logError(logTag, "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    if (json.has("error")) {
                        if (callback != null) {
                            callback.onError(json.getString("error"));
                        }
                        return;
                    }
                    JSONObject result = json.getJSONObject("session");
                    JSONArray responseShots = result.optJSONArray("shots");
                    if (responseShots != null && responseShots.length() > 0) {
                        ArrayList _shots = new ArrayList();
                        DebugLog.logInfo(logTag, "SERVER GOT " + responseShots.length() + " SHOTS");
                        for (int i = 0; i < responseShots.length(); i++) {
                            JSONObject shotObj = responseShots.optJSONObject(i);
                            if (shotObj != null) {
                                // Each shot JSON gets the session's handedness and gun type before
                                // it is parsed, because loadFromJson builds the shot from that
                                // object.
                                shotObj.put("right_handed", rightHanded);
                                shotObj.put("gun_type", gunType);
                                Shot shot = Shot.createShot(gunType);
                                shot.loadFromJson(shotObj);
                                _shots.add(shot);
                            }
                        }
                        shots = _shots;
                    } else {
                        DebugLog.logInfo(logTag, "SERVER GOT NO SHOTS");
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // An empty or missing server list leaves both the in-memory and the stored
                    // shots as they were.
                    if (skipSave || responseShots == null || responseShots.length() == 0) {
                        return;
                    }

                    DebugLog.logInfo(logTag, "Now... Save shots in the background...");

                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    // Stored shots are matched by sqlId, so this relies on the session having a
                    // local row.
                    db.delete("shots", "session_id=" + sqlId, null);
                    db.beginTransaction();
                    try {
                        for (Shot shot : (ArrayList<Shot>) shots) {
                            shot.insertInto(db, Session.this);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("Error parsing shots");
                    }
                }
            }
        };
        apiClient.request("get-session/", payload);
    }

    /**
     * True when there are no shots or when any shot has null or empty pitchSamples; false only
     * when every shot has samples.
     */
    public boolean hasUnpitchedShot() {
        ArrayList _shots = getShots();

        if (_shots.size() == 0) {
            DebugLog.logInfo(logTag, "NO SHOTS");
            return true;
        } else {
            DebugLog.logInfo(logTag, "CHECKING " + _shots.size() + " SHOTS...");
            for (Shot shot : (ArrayList<Shot>) _shots) {
                if (shot.pitchSamples == null || shot.pitchSamples.size() == 0) {
                    DebugLog.logInfo(logTag, "SHOT PITCH IS NULL");
                    return true;
                } else {
                    DebugLog.logInfo(logTag, "SHOT PITCH IS NOT NULL");
                }
            }
        }

        return false;
    }

    /**
     * Fire type comes from the current detection algorithm and gun type from the given settings,
     * while the firearm comes from the AppSettings singleton. Handedness and score type come from
     * the drill, so the drill must resolve. The subuser is set only when one exists and is not
     * isNone; otherwise the previous value stays.
     */
    public void applyDevice(AppSettings appSettings) {
        fireType = DetectionAlgorithm.getCurrent().fireType;
        gunType = appSettings.getGunType();
        rightHanded = getDrill().isSensorInverted();
        Firearm firearm = AppSettings.getInstance().getSelectedFirearm();
        firearmId = firearm == null ? -1 : firearm.id;
        scoreType = getDrill().getTriggerName();
        Subuser subuser = SubuserManager.getInstance().getCurrentSubuser();
        if (subuser != null && !subuser.isNone()) {
            setSubuser(subuser.name);
        }
    }

    public void saveToDrill() {
        getDrill().computeAverages(this);
    }

    /**
     * Inserts the session and then each of its shots, clearing each shot's deleted flag. When the
     * build uses sql ids, a session that already has a local row is not inserted again. getShots
     * runs after sqlId is assigned, so an empty in-memory list queries the new id and finds
     * nothing.
     */
    public void saveLocally(SQLiteDatabase database) {
        if (BuildFlags.usesSqlIds() && sqlId > 0) {
            DebugLog.logDebug(logTag, "Session already has a sql_id");
            return;
        }
        if (drillName == null || drillName.isEmpty()) {
            drillName = "Open Training";
        }
        sqlId = (int) database.insert("sessions", null, toValues());
        DebugLog.logInfo(logTag, "Local save session: " + sqlId);
        for (Shot shot : (ArrayList<Shot>) getShots()) {
            shot.deleted = false;
            shot.insertInto(database, this);
        }
    }

    /**
     * Copies the drill's id and title so toValues and toJson persist them.
     */
    public void setDrill(Drill drill) {
        this.drill = drill;
        drillId = drill.drillId;
        drillName = drill.getTitle();
    }

    /**
     * The INVALID flag is set on every call, but each reason is stored only once. The array is put
     * back into extras because getInvalidReasons returns a detached new array when none is stored
     * yet.
     */
    public void addInvalidReason(String reason) {
        try {
            extras.put("INVALID", true);

            JSONArray invalidReasons = getInvalidReasons();

            if (!containsReason(reason, invalidReasons)) {
                invalidReasons.put(reason);
                extras.put("invalid_reasons", invalidReasons);
            }

        } catch (JSONException e) {
            DebugLog.logError("Shot", "" + e, e);
        }
    }

    /**
     * The cache is keyed only by type: asking for the same type again returns the earlier result
     * without reprocessing.
     */
    public TraceAggregator pitchFor(int foldStyle) {
        if (pitchCache.type != foldStyle) {
            pitchCache = TraceAggregator.createForType2(foldStyle);
            pitchCache.process(this);
        }
        return pitchCache;
    }

    public void setNoShoots(JSONArray pks) {
        try {
            extras.put("no_shoots", pks);
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    /**
     * An unsaved session always reports true, so deleteShot never refuses for unsaved sessions. A
     * stored session needs at least two non-deleted shots.
     */
    public boolean hasMultipleShots() {
        if (sqlId == 0) {
            return true;
        }
        return getShots().size() > 1;
    }

    /**
     * Fills every field from one sessions row. Fallbacks: scoreType becomes "trigger" when empty,
     * drillName becomes "Open Training" when drillId <= 0, and notes become "" for null or "null".
     * time_stamp is in seconds and is scaled to milliseconds. Unparsable extras keep the previous
     * object.
     */
    public void readFromCursor(Cursor cursor) {
        pk = cursor.getInt(cursor.getColumnIndex("pk"));
        sqlId = cursor.getInt(cursor.getColumnIndex("id"));
        stamp = cursor.getString(cursor.getColumnIndex("stamp"));
        userPk = cursor.getInt(cursor.getColumnIndex("user_pk"));
        scoreType = cursor.getString(cursor.getColumnIndex("score_type"));
        if (scoreType == null || scoreType.isEmpty()) {
            scoreType = "trigger";
        }
        drillId = cursor.getInt(cursor.getColumnIndex("drill_id"));
        dailyId = cursor.getInt(cursor.getColumnIndex("daily_id"));
        fireType = cursor.getInt(cursor.getColumnIndex("fire_type"));
        gunType = cursor.getInt(cursor.getColumnIndex("gun_type"));
        if (drillId > 0) {
            drillName = cursor.getString(cursor.getColumnIndex("drill_name"));
        } else {
            drillName = "Open Training";
        }
        firearmId = cursor.getInt(cursor.getColumnIndex("firearm_id"));
        averageScore = cursor.getFloat(cursor.getColumnIndex("average_score"));
        rightHanded = cursor.getInt(cursor.getColumnIndex("right_handed")) == 1;
        courseNumber = cursor.getInt(cursor.getColumnIndex("course_number"));
        notes = cursor.getString(cursor.getColumnIndex("notes"));
        if (notes == null || notes.equals("null")) {
            notes = "";
        }
        setShotCount(cursor.getInt(cursor.getColumnIndex("shot_count")));
        setSubuser(cursor.getString(cursor.getColumnIndex("subuser")));
        setTimeDisplay(cursor.getString(cursor.getColumnIndex("time_display")));
        timeStamp = new Date(cursor.getLong(cursor.getColumnIndex("time_stamp")) * 1000);
        String jsonStr = cursor.getString(cursor.getColumnIndex("extras"));
        if (jsonStr != null && !jsonStr.isEmpty()) {
            try {
                extras = new JSONObject(jsonStr);
            } catch (Exception e) {
                DebugLog.logError("Shot", "" + e, e);
            }
        }
        manualScore = cursor.getFloat(cursor.getColumnIndex("manual_score"));
        // The catch lets reading finish when the organization_id column cannot be read from this
        // cursor.
        try {
            organizationId = cursor.getString(cursor.getColumnIndex("organization_id"));
        } catch (IllegalStateException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
    }

    public void setShots(ArrayList shots) {
        this.shots = shots;
    }

    /**
     * Accepts either "shots" or "shot_summaries" for the shot list. stamp, average_score and
     * fire_type are required, so a missing one throws JSONException. pk falls back to id, userPk
     * to user_id, and the timestamp to date (all in seconds). Callers must set gunType first.
     */
    public void readFromJson(JSONObject sessionJson) throws JSONException {
        rightHanded = sessionJson.optBoolean("right_handed");
        JSONArray jsonShots = sessionJson.optJSONArray("shots");
        if (jsonShots == null) {
            jsonShots = sessionJson.optJSONArray("shot_summaries");
        }
        if (jsonShots != null) {
            ArrayList shots = new ArrayList();
            for (int i = 0; i < jsonShots.length(); i++) {
                JSONObject shotObj = jsonShots.optJSONObject(i);
                if (shotObj != null) {
                    shotObj.put("right_handed", rightHanded);
                    shotObj.put("gun_type", gunType);
                    Shot shot = Shot.createShot(gunType);
                    shot.loadFromJson(shotObj);
                    shots.add(shot);
                }
            }
            // Shots are replaced only when the JSON has a shot array; otherwise the existing list
            // is kept.
            setShots(shots);
        }
        stamp = sessionJson.getString("stamp");
        notes = sessionJson.optString("notes");
        setShotCount(sessionJson.optInt("shot_count"));
        averageScore = (float)sessionJson.getDouble("average_score");
        if (sessionJson.has("pk")) {
            pk = sessionJson.optInt("pk");
        } else if (sessionJson.has("id")) {
            pk = sessionJson.optInt("id");
        }
        if (sessionJson.has("user_pk")) {
            userPk = sessionJson.optInt("user_pk");
        } else if (sessionJson.has("user_id")) {
            userPk = sessionJson.optInt("user_id");
        }
        fireType = sessionJson.getInt("fire_type");
        scoreType = sessionJson.optString("score_type", "trigger");
        drillId = sessionJson.optInt("drill_id");
        dailyId = sessionJson.optInt("daily_id");
        drillName = sessionJson.optString("drill_name");
        setTimeDisplay(sessionJson.optString("time_display"));
        courseNumber = sessionJson.optInt("course_number", -1);
        subuser = sessionJson.optString("subuser", null);
        if (sessionJson.has("time_stamp")) {
            timeStamp = new Date(sessionJson.optLong("time_stamp") * 1000);
        } else if (sessionJson.has("date")) {
            timeStamp = new Date(sessionJson.optLong("date") * 1000);
        }
        // An extras string is parsed unless it is the text "null". An empty string means the key
        // is absent, and a missing object then leaves extras null until the check below replaces
        // it with an empty object.
        String extrasStr = sessionJson.optString("extras");
        if (extrasStr.length() > 0) {
            try {
                if (!extrasStr.equals("null")) {
                    extras = new JSONObject(extrasStr);
                }
            } catch (JSONException e) {
                Log.e(logTag, "Json not parsable.." + extrasStr);
            }
        } else {
            extras = sessionJson.optJSONObject("extras");
        }
        if (extras == null) {
            extras = new JSONObject();
        }
        manualScore = (float)sessionJson.optDouble("manual_score");
        organizationId = sessionJson.optString("organization_id", null);
    }

    /**
     * Treats null, empty and the text "null" alike, storing null.
     */
    public void setSubuser(String subuser) {
        if (subuser == null || subuser.isEmpty() || subuser.equals("null")) {
            subuser = null;
        }
        this.subuser = subuser;
    }

    /**
     * Precision depends on magnitude: 123.6 is shown as 124, 12.34 as 12.3 and 1.234 as 1.23, each
     * inserted into the number_of_seconds string. The default locale may use a comma separator,
     * which getTimeSeconds converts back.
     */
    public void setTimeSeconds(double seconds) {
        if (seconds >= 100.0d) {
            seconds = (double) Math.round(seconds);
            timeDisplay = DataController.getInstance().context.getString(R.string.number_of_seconds, new Object[]{String.format(Locale.getDefault(), "%.0f", new Object[]{seconds})});
        } else if (seconds >= 10.0d) {
            seconds = ((double) Math.round(seconds * 10.0d)) / 10.0d;
            timeDisplay = DataController.getInstance().context.getString(R.string.number_of_seconds, new Object[]{String.format(Locale.getDefault(), "%.1f", new Object[]{seconds})});
        } else {
            seconds = ((double) Math.round(seconds * 100.0d)) / 100.0d;
            timeDisplay = DataController.getInstance().context.getString(R.string.number_of_seconds, new Object[]{String.format(Locale.getDefault(), "%.2f", new Object[]{seconds})});
        }
    }

    /**
     * Deletes the shots and then the session row. sqlId is reset to 0, so a later updateLocal does
     * nothing and saveLocally inserts a fresh row. Passing true also queues the stamp for server
     * deletion.
     */
    public void deleteLocal(boolean queueDeletion) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM shots WHERE session_id=" + sqlId);
        db.delete("sessions", "id=" + sqlId, null);
        DebugLog.logInfo(logTag, "Local delete: " + sqlId);
        sqlId = 0;
        if (queueDeletion) {
            queueDeletion(this);
        }
    }

    public void setTimeStamp(Date date) {
        timeStamp = date;
    }

    /**
     * Records the server pk on both the object and its local row.
     */
    public void updatePk(SQLiteDatabase db, int updatedPk) {
        pk = updatedPk;
        ContentValues values = new ContentValues();
        values.put("pk", pk);
        db.update("sessions", values, "id=" + sqlId, null);
    }

    /**
     * Refuses when a stored session would lose its last shot. The shot is flagged deleted before
     * the index lookup, so a shot not in the list is flagged but nothing else changes. The shot's
     * split is then handed on, the shot is removed from memory and the database, and the drill,
     * averages and stored row are rebuilt. The pk is reset so the change syncs.
     */
    public void deleteShot(Shot shot) {
        if (!hasMultipleShots()) {
            return;
        }
        if (shot == null) {
            return;
        }
        shot.deleted = true;
        int shotIndex = shots.indexOf(shot);
        if (shotIndex < 0) {
            return;
        }
        FirebaseCrashlytics.getInstance().log("Session.deleteShot " + shotIndex + " in " + shots.size() + " pk: " + pk);
        Drill drill = getDrill();
        boolean wasBeepShot = false;

        // Shots without a valid step index skip the hit removal, so wasBeepShot stays false for
        // them.
        if ((shot.stepNumber >= 0) && (shot.stepNumber < drill.steps.size())) {
            ShotRule step = (ShotRule) drill.steps.get(shot.stepNumber);
            step.removeHit(shot);
            if (step instanceof ExposureStep) {
                wasBeepShot = ((ExposureStep)step).isBeepCommand();
            }
        }

        if (!wasBeepShot) {
            Shot nextShot;
            // A zero split marks the first shot of a string, so the next shot takes over that role
            // with a zero split.
            if (shot.split == 0.0f) {
                nextShot = ((shotIndex + 1) < shots.size()) ? (Shot)shots.get(shotIndex + 1) : null;
                if (nextShot != null) {
                    nextShot.split = 0.0f;
                    nextShot.updateDatabase();
                }
            } else {
                // Take the next shot's time
                nextShot = (shotIndex + 1 < shots.size()) ? (Shot)shots.get(shotIndex + 1) : null;
                // Shots with splits 0, 1.2 and 0.8: deleting the second makes the third 2.0. The
                // time is only carried over when both shots share the same iteration value in
                // extras.
                if (nextShot != null && (shot.extras.optInt("iteration") == nextShot.extras.optInt("iteration"))) {
                    nextShot.split += shot.split;
                    nextShot.updateDatabase();
                }
            }
        }

        shots.remove(shot);
        setShotCount(getShots().size());
        if (sqlId > 0) {
            shot.deleteFromDatabase();
        }
        // The cached aggregation is rebuilt for the new shot list under its existing type.
        pitchCache.process(this);

        loadDrillWithShots();
        saveToDrill();
        if (sqlId > 0) {
            // updateLocal(true) sets pk to 0 before writing, so the sync that follows treats the
            // session as unsynced.
            updateLocal(true);
            Account.getCurrent().sync(null);
        }
        this.drill.notifyChanged();
    }

    /**
     * Shots are serialized with the session's gun type and handedness, which are written onto each
     * shot, and marked not deleted. Side effect: an unset timeStamp is set to now before being
     * sent in seconds. time_display is sent only for drills with averageScore or autoAdvance.
     * Without a firearm, empty make, model and caliber are sent.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray sessionShots = new JSONArray();
            for (Shot shot : (ArrayList<Shot>) getShots()) {
                shot.gunType = gunType;
                shot.rightHanded = rightHanded;
                JSONObject shotSummary = shot.toJson();
                shotSummary.put("deleted", false);
                sessionShots.put(shotSummary);
            }
            String serialNumber = AppSettings.getInstance().getSerialNumber();
            if (serialNumber != null && !serialNumber.isEmpty()) {
                json.put("serial_number", serialNumber);
            }
            if (subuser != null)
                json.put("subuser", subuser);
            if (organizationId != null) {
                json.put("organization_id", organizationId);
            }
            json.put("course_number", courseNumber);
            json.put("stamp", stamp);
            json.put("model", MantisDevice.getCurrent().getBaseName());
            json.put("shots", sessionShots);
            json.put("average_score", averageScore);
            if (!Double.isNaN(manualScore)) {
                json.put("manual_score", manualScore);
            }
            ScoreLabel problem = getProblem();
            if (problem == null) {
                json.put("problem", "GREAT SHOT");
            } else {
                json.put("problem", problem.getName());
            }
            json.put("extras", extras);
            // The same value goes out under both user_id and user_pk; readFromJson accepts either
            // key.
            json.put("user_id", userPk);
            json.put("user_pk", userPk);
            json.put("right_handed", rightHanded);
            json.put("pk", pk);
            json.put("fire_type", fireType);
            json.put("gun_type", gunType);
            json.put("notes", notes);
            json.put("drill_id", drillId);
            json.put("score_type", scoreType);
            if (dailyId > 0) {
                json.put("daily_id", dailyId);
            }
            json.put("shot_count", getShotCount());
            if (timeStamp == null) {
                timeStamp = Calendar.getInstance().getTime();
            }
            json.put("time_stamp", timeStamp.getTime() / 1000);
            if (drillId > 0) {
                json.put("drill_name", drillName);
            } else {
                json.put("drill_name", "Open Training");
            }
            Drill drill = getDrill();
            if (drill.averageScore || drill.autoAdvance) {
                json.put("time_display", timeDisplay);
            }
            Firearm firearm = getFirearm();
            if (firearm != null) {
                json.put("firearm", firearm.toJson());
            } else {
                JSONObject firearmJson = new JSONObject();
                firearmJson.put("make", "");
                firearmJson.put("model", "");
                firearmJson.put("caliber", "");
                json.put("firearm", firearmJson);
            }
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }
        return json;
    }

    /**
     * Uses the drill field directly, so a drill must already be set. The drill is reloaded with
     * the shots when its current step does not handle "didDetectShot". Averages are recomputed
     * only for untimed drills.
     */
    public void addShot(Shot shot) {
        shots.add(shot);
        boolean loaded = drill.hasCurrentStep("didDetectShot");
        if (!loaded) {
            loadDrillWithShots();
        }
        drill.onShotDetected(this, shot);
        if (!drill.isTimed()) {
            saveToDrill();
        }
    }

    /**
     * Does nothing when pk is already 0. Otherwise it resets pk to 0 through updateLocal and
     * rewrites the row.
     */
    public void clearPkIfUnset() {
        if (pk == 0) {
            return;
        }
        updateLocal(true);
    }

    public TraceAggregator getPitchCache() {
        return pitchCache;
    }

    /**
     * Does nothing for sessions without a local row. Only the buildValues columns are updated, so
     * stamp, drill and time columns keep their inserted values.
     */
    public void updateLocal(boolean betaBug) {
        if (sqlId <= 0) {
            return;
        }
        if (betaBug) {
            pk = 0;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.update("sessions", buildValues(), "id=" + sqlId, null);
    }

    /**
     * Splits 1.0, 0.5 and 1.5 total 3.0 over 3 shots, giving 1.0. Zero shots give 0 instead of
     * dividing by zero.
     */
    public float getMeanScore() {
        int shotCount = getShotCount();
        float totalScore = getTotalScore();
        return shotCount != 0 ? totalScore / shotCount : 0.0f;
    }

    /**
     * Daily drill ids are looked up by dailyId, and all others by drillId. The result is cached in
     * the drill field.
     */
    public Drill getDrill() {
        if (!hasDrill()) {
            if (DailyDrill.isDailyDrillId(drillId)) {
                drill = DailyLibrary.getInstance().findDrill(dailyId);
            } else {
                drill = Drill.getById(drillId);
            }
        }
        return drill;
    }

    // Get the refrence to the firearm that was used for this particular session
    public Firearm getFirearm() {
        return Firearm.loadById(firearmId);
    }

    // Get the text description that should be displayed to the user summarizing the session.
    public StringBuilder buildDisplayText() {
        // A subuser is shown as a bracketed prefix, and newlines in notes become bullet
        // separators: notes "a\nb" show as "a  •  b".
        StringBuilder builder = new StringBuilder();
        if (subuser != null && !subuser.isEmpty() && !subuser.equals("null")) {
            builder.append("[" + subuser + "] ");
        }

        if (notes != null && !notes.isEmpty()) {
            builder.append(notes.replace("\n", "  \u2022  "));
        }
        return builder;
    }

    /**
     * Returns the stored array itself, so changes to it affect extras, or a new empty array that
     * is not attached to extras.
     */
    public JSONArray getInvalidReasons() {
        JSONArray invalidReasons = extras.optJSONArray("invalid_reasons");
        if (invalidReasons == null) {
            return new JSONArray();
        }
        return invalidReasons;
    }

    /**
     * The selected shot: the one at index stage, or null when stage is outside the shot list.
     */
    public Shot getCurrentShot() {
        ArrayList shots = getShots();
        if (stage < 0 || stage >= shots.size()) {
            return null;
        }
        return (Shot) shots.get(stage);
    }

    /**
     * Tells the data listeners that the selected shot (stage) changed.
     */
    public void refresh() {
        Shot shot = getCurrentShot();
        if (shot != null) {
            DataController.getInstance().onShotUpdated(shot);
        }
    }

    public Shot getLastShot() {
        ArrayList shots = getShots();
        if (shots.size() > 0) {
            return (Shot) shots.get(shots.size() - 1);
        }
        return null;
    }

    public JSONArray getNoShoots() {
        JSONArray arr = extras.optJSONArray("no_shoots");
        if (arr == null) {
            return new JSONArray();
        }
        return arr;
    }

    public int getDrillShotCount() {
        Drill drill = getDrill();
        // Passes the shots field directly, without the lazy load that getShots performs.
        return drill.countPassingShots(shots);
    }

    /**
     * Finds the most frequent problem type among the shots. Each shot's problemType must be
     * between 0 and 13, because it indexes the 14 tally slots. Ties on count go to the type with
     * the lower summed score. With no countable shots, winningIndex stays -1 and the "GREAT SHOT"
     * label is returned.
     */
    public ScoreLabel getProblem() {
        ArrayList problemTotals = new ArrayList();
        ArrayList powerTotals = new ArrayList();
        // Tally shot count and summed score per problem type
        for (int idx = 0; idx < 14; idx++) {
            problemTotals.add(0);
            powerTotals.add(Double.valueOf(0.0d));
        }
        for (Shot shot : (ArrayList<Shot>) getShots()) {
            int count = (Integer)problemTotals.get(shot.problemType);
            problemTotals.set(shot.problemType, count + 1);
            double power = (Double) powerTotals.get(shot.problemType);
            powerTotals.set(shot.problemType, power + shot.score);
        }
        // Slot 1's count is forced to 0, so shots of that type never decide the result.
        problemTotals.set(1, 0);
        int best = 0;
        double highestScore = 0.0d;
        int winningIndex = -1;
        for (int idx = 0; idx < problemTotals.size(); idx++) {
            if (((Integer) problemTotals.get(idx)).intValue() > best) {
                best = ((Integer) problemTotals.get(idx)).intValue();
                highestScore = ((Double) powerTotals.get(idx)).doubleValue();
            } else if (((Integer) problemTotals.get(idx)).intValue() == best && ((Double) powerTotals.get(idx)).doubleValue() < highestScore) {
                best = ((Integer) problemTotals.get(idx)).intValue();
                highestScore = ((Double) powerTotals.get(idx)).doubleValue();
            } else {
                continue;
            }
            winningIndex = idx;
        }
        ScoreLabel flaw = ScoreLabel.getFlawForShot(winningIndex, gunType, rightHanded);
        return winningIndex == -1 ? ScoreLabel.getFlaw("GREAT SHOT") : flaw;
    }
}
