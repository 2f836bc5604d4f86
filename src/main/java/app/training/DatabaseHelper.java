/*
 * Opens and versions the app's SQLite training database, whose sessions, shots and firearms tables
 * are built from overridable column lists, with subclass hooks for extra tables and for two
 * upgrade steps. A lazily created shared instance takes the context held by DataController. On a
 * version change, older databases run a chain of fall-through steps that mostly add columns, each
 * failure logged rather than thrown. A database at or above the current version, including one
 * being downgraded, goes through onCreate instead, whose CREATE TABLE IF NOT EXISTS leaves
 * existing tables untouched.
 */
package app.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.DataController;
import app.util.DebugLog;
import app.util.Utilities;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private String logTag = "DBCore";

    /**
     * Stays null until DataController has a context, so callers can get null back; a later call
     * tries again and builds the ShotDatabaseHelper subclass once a context exists.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            Context ctx = DataController.getInstance().context;
            if (ctx != null)
                instance = new ShotDatabaseHelper(ctx);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        // The name and version 22 given here decide when SQLiteOpenHelper calls onCreate,
        // onUpgrade or onDowngrade; raising the version needs a new case in runUpgradeSteps and
        // the bound in onUpgrade raised with it.
        super(context, "FeedReader.db", null, 22);
        DebugLog.logInfo(logTag, "We are using database version: 22");
    }

    /**
     * Subclass hooks that run at their numbered places in the upgrade chain, between the base
     * column steps around them.
     */
    protected abstract void upgradeTablesV10(SQLiteDatabase db);
    protected abstract void upgradeTablesV12(SQLiteDatabase db);
    protected abstract void createSubclassTables(SQLiteDatabase db);

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path; since oldVersion is then above 22, they land in
        // onCreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.logInfo(logTag, "Upgrading from " + oldVersion + " to " + newVersion);
        // Versions below 22 replay the missing steps; anything else only ensures the tables exist,
        // since onCreate skips tables already present.
        if (oldVersion < 22) {
            runUpgradeSteps(db, oldVersion);
        } else {
            DebugLog.logInfo(logTag, "Upgrading out of " + oldVersion + ".  Create tables");
            onCreate(db);
        }

    }

    /**
     * Runs every upgrade step from oldVersion onward; the cases fall through on purpose.
     */
    private void runUpgradeSteps(SQLiteDatabase db, int oldVersion) {
        // The case for oldVersion picks the first step and every later case runs as well; for
        // example oldVersion 19 runs addStepNumberColumn, addCourseNumberColumn and
        // addScoreTypeColumn. Versions 1 and 2 both start at addDrillColumns, and an oldVersion
        // with no case, such as 0, runs nothing.
        switch (oldVersion) {
            case 1:
            case 2: addDrillColumns(db);
            case 3: addShotCountAndStamp(db);
            case 4: addNotesColumn(db);
            case 5: addShotTimeStampColumn(db);
            case 6: noOpUpgrade6(db);
            case 7: addShotSampleRateColumn(db);
            case 8: addSubuserColumn(db);
            case 9: noOpUpgrade9(db);
            case 10: upgradeTablesV10(db);
            case 11: addManualScoreColumn(db);
            // Cases 12 and 13 both call upgradeTablesV12, so a database starting at 12 or below
            // runs it twice and the subclass implementation has to cope with that.
            case 12: upgradeTablesV12(db);
            case 13: upgradeTablesV12(db);
            case 14: addExtrasColumns(db);
            case 15: addOrganizationIdColumn(db);
            case 16: noOpUpgrade16(db);
            case 17: addDailyIdColumn(db);
            case 18: fillMissingUserPk(db);
            case 19: addStepNumberColumn(db);
            case 20: addCourseNumberColumn(db);
            case 21: addScoreTypeColumn(db);
        }
    }

    private void addDrillColumns(SQLiteDatabase db) {
        DebugLog.logInfo(logTag, "Upgrading out of 2.");
        // Each ALTER has its own try, so a failing one, such as a column that already exists, is
        // logged and the next column is still added.
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN drill_id INTEGER DEFAULT 0");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN time_display TEXT");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN drill_name TEXT DEFAULT 'Open Training'");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
    }

    private void addNotesColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN notes TEXT DEFAULT ''");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
    }

    private void addShotCountAndStamp(SQLiteDatabase db) {
        DebugLog.logInfo(logTag, "Upgrading out of 3.");
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN shot_count INT DEFAULT 0");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN time_stamp INT DEFAULT 0");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        // Backfill for the two columns just added: shot_count starts at its default 0 on existing
        // rows. Rows are copied into JSON and the cursor closed before any update runs.
        Cursor cr = db.query("sessions",
                new String[]{"id", "shot_count", "date"}, null, null, null, null, null);
        JSONArray arr = new JSONArray();
        if (cr.moveToFirst()) {
            while (!cr.isAfterLast()) {
                // A row that throws while being read is logged and left out of arr, so it gets no
                // backfill.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", cr.getInt(cr.getColumnIndex("id")));
                    obj.put("shot_count", cr.getInt(cr.getColumnIndex("shot_count")));
                    obj.put("date", cr.getString(cr.getColumnIndex("date")));
                    arr.put(obj);
                } catch (Exception e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
                cr.moveToNext();
            }
        }
        cr.close();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null)
                continue;
            int id = obj.optInt("id");
            String date = obj.optString("date");
            // Only sessions still at 0 are touched; a non-zero count marks the row as already
            // filled in.
            if (obj.optInt("shot_count") == 0) {
                // Counts the session's rows in shots; with no shots, shot_count stays 0 and only
                // time_stamp is written.
                cr = db.rawQuery("SELECT id FROM shots WHERE session_id=" + id, null);
                int count = cr.getCount();
                cr.close();
                ContentValues upValue = new ContentValues();
                if (count > 0)
                    upValue.put("shot_count", count);
                try {
                    // time_stamp is in seconds, the parsed milliseconds divided by 1000, so a
                    // parsed time of 5,000 ms stores 5; an unparseable or missing date falls back
                    // to the current time.
                    upValue.put("time_stamp", Utilities.fileStampFormat.parse(date).getTime() / 1000);
                } catch (Exception e) {
                    upValue.put("time_stamp", new Date().getTime() / 1000);
                }
                // time_stamp is put on every path, so this check always passes and each zero-count
                // session is updated.
                if (upValue.size() > 0)
                    db.update("sessions", upValue, "id=" + id, null);
            } else {
                DebugLog.logInfo(logTag, "Session " + id + " is already to go");
            }
        }
    }

    private void addSubuserColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN subuser TEXT");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
    }

    /**
     * Keeps the numbered step in the chain although it changes nothing.
     */
    private void noOpUpgrade6(SQLiteDatabase db) {
            // Intentionally empty fallthrough
        }

    private void addShotTimeStampColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE shots ADD COLUMN time_stamp INTEGER DEFAULT 0");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    /**
     * Joins the column definitions with ", " into one CREATE TABLE IF NOT EXISTS statement; a
     * table that already exists under that name is left as it is, with no columns added.
     */
    private void createFirearmsTable(String tableName, SQLiteDatabase db) {
            ArrayList<String> columns = firearmColumns();
            StringBuilder columnString = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0)
                    columnString.append(", ");
                columnString.append(columns.get(i));
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ( " + columnString.toString() + ")");
        }

    private void createSessionsTable(String tableName, SQLiteDatabase db) {
            ArrayList<String> columns = sessionColumns();
            StringBuilder columnString = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0)
                    columnString.append(", ");
                columnString.append(columns.get(i));
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columnString.toString() + ")");
        }

    private void createShotsTable(String tableName, SQLiteDatabase db) {
            ArrayList<String> columns = shotColumns();
            StringBuilder columnString = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0)
                    columnString.append(", ");
                columnString.append(columns.get(i));
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columnString.toString() + ");");
        }

    /**
     * Column definitions for fresh installs, while existing installs get their columns from the
     * upgrade steps instead, so a new column has to be added both here and in a new step for the
     * two paths to end with the same schema. Subclasses may override these lists.
     */
    protected ArrayList firearmColumns() {
        ArrayList columns = new ArrayList();
        columns.add("id INTEGER PRIMARY KEY NOT NULL");
        columns.add("make TEXT");
        columns.add("model TEXT");
        columns.add("caliber TEXT");
        columns.add("gun_type INTEGER");
        columns.add("arsenal INTEGER");
        columns.add("extra TEXT");
        columns.add("user_added INTEGER");
        return columns;
    }

    /**
     * Includes every column the upgrade steps above add to sessions, so a fresh install never
     * needs those steps.
     */
    protected ArrayList sessionColumns() {
        ArrayList columns = new ArrayList();
        columns.add("id INTEGER PRIMARY KEY NOT NULL");
        columns.add("subuser TEXT");
        columns.add("organization_id TEXT");
        columns.add("stamp INTEGER NOT NULL");
        columns.add("average_score FLOAT");
        columns.add("right_handed INTEGER");
        columns.add("pk INTEGER DEFAULT 0");
        columns.add("fire_type INTEGER");
        columns.add("gun_type INTEGER");
        columns.add("user_pk INTEGER");
        columns.add("firearm_id INTEGER");
        columns.add("drill_id INTEGER DEFAULT 0");
        columns.add("daily_id INTEGER");
        columns.add("drill_name TEXT 'Open Training'");
        columns.add("time_display TEXT");
        columns.add("notes TEXT DEFAULT ''");
        columns.add("shot_count INTEGER DEFAULT 0");
        columns.add("time_stamp INTEGER DEFAULT 0");
        columns.add("manual_score FLOAT");
        columns.add("extras TEXT");
        columns.add("course_number INTEGER DEFAULT -1");
        columns.add("score_type TEXT");
        columns.add("bow_id TEXT");
        return columns;
    }

    /**
     * Shots rows point at their session through session_id, which the shot_count backfill counts
     * on.
     */
    protected ArrayList shotColumns() {
        ArrayList columns = new ArrayList();
        columns.add("id INTEGER PRIMARY KEY NOT NULL");
        columns.add("score FLOAT");
        columns.add("angle FLOAT");
        columns.add("problem_type INTEGER");
        columns.add("problem_string TEXT");
        columns.add("split FLOAT");
        columns.add("pk INTEGER DEFAULT 0");
        columns.add("pitch TEXT");
        columns.add("yaw TEXT");
        columns.add("cant TEXT");
        columns.add("absolute_pitch TEXT");
        columns.add("shot_index INTEGER");
        columns.add("pull_index INTEGER");
        columns.add("hold_index INTEGER");
        columns.add("bullseye INTEGER");
        columns.add("step_number INTEGER");
        columns.add("deleted INTEGER");
        columns.add("trigger_hold FLOAT");
        columns.add("trigger_pull FLOAT");
        columns.add("time_stamp INTEGER DEFAULT 0");
        columns.add("sample_rate INTEGER DEFAULT 100");
        columns.add("extras TEXT");
        columns.add("session_id INTEGER");
        return columns;
    }

    protected void addShotSampleRateColumn(SQLiteDatabase db) {
            try {
                // Existing shots get sample_rate 100, the same default the fresh schema uses.
                db.execSQL("ALTER TABLE shots ADD COLUMN sample_rate INTEGER DEFAULT 100");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void addDailyIdColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE sessions ADD COLUMN daily_id INTEGER");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void addExtrasColumns(SQLiteDatabase db) {
            try {
                // The three statements share one try, so if one throws, those after it are
                // skipped; for example, an existing shots.extras column means sessions.extras and
                // absolute_pitch are not added by this step.
                db.execSQL("ALTER TABLE shots ADD COLUMN extras TEXT");
                db.execSQL("ALTER TABLE sessions ADD COLUMN extras TEXT");
                db.execSQL("ALTER TABLE shots ADD COLUMN absolute_pitch TEXT");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void fillMissingUserPk(SQLiteDatabase db) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_pk", 0);
            // Not wrapped in a try, so an SQLException here propagates out of the upgrade rather
            // than being logged; rows that already have a user_pk are left alone.
            db.update("sessions", contentValues, "user_pk IS NULL", null);
        }

    protected void noOpUpgrade16(SQLiteDatabase db) {
            // Intentionally empty fallthrough
        }

    protected void addOrganizationIdColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE sessions ADD COLUMN organization_id TEXT");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void noOpUpgrade9(SQLiteDatabase db) {
            // Intentionally empty fallthrough
        }

    protected void addManualScoreColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE sessions ADD COLUMN manual_score FLOAT");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void addStepNumberColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE shots ADD COLUMN step_number INTEGER");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void addCourseNumberColumn(SQLiteDatabase db) {
            try {
                // Existing sessions get course_number -1, matching the default in sessionColumns.
                db.execSQL("ALTER TABLE sessions ADD COLUMN course_number INTEGER DEFAULT -1");
            } catch (SQLException exc) {
                DebugLog.logError(logTag, "" + exc, exc);
            }
        }

    protected void addScoreTypeColumn(SQLiteDatabase db) {
        // score_type and bow_id are added in separate tries, so one failing does not stop the
        // other.
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN score_type TEXT");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        try {
            db.execSQL("ALTER TABLE sessions ADD COLUMN bow_id TEXT");
        } catch (SQLException exc) {
            DebugLog.logError(logTag, "" + exc, exc);
        }
        }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Base tables are created first, and createSubclassTables runs only after all three exist.
        createSessionsTable("sessions", db);
        createShotsTable("shots", db);
        createFirearmsTable("firearms", db);
        createSubclassTables(db);
    }
}
