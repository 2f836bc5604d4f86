/*
 * Extends the shared database setup with extra shot columns, firearm seed data and column
 * additions for each schema step. shotColumns lists the extra columns for a newly created shots
 * table, while the upgrade hooks add fields to an existing table with ALTER TABLE. Each hook logs
 * and swallows any SQLException. createSubclassTables seeds pistols and rifles from bundled JSON
 * assets.
 */
package app.training;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.util.DebugLog;
import app.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShotDatabaseHelper extends DatabaseHelper {
    private String TAG = "DatabaseManager";

    public ShotDatabaseHelper(Context context) {
        super(context);
    }

    //Applications Should override this method to append fields to the shots table
    @Override
    protected ArrayList shotColumns() {
        // These definitions apply only when the table is created; a new column also needs an ALTER
        // TABLE in an upgrade hook, or an upgraded database lacks it. The base columns come first.
        ArrayList superColumns = super.shotColumns();
        superColumns.add("recoil_pitch TEXT");
        superColumns.add("recoil_yaw TEXT");
        superColumns.add("stabilization_index INTEGER");
        superColumns.add("recoil_width FLOAT");
        superColumns.add("muzzle_rise FLOAT");
        superColumns.add("recovery_time FLOAT");
        superColumns.add("recoil_angle FLOAT");
        superColumns.add("grip_time FLOAT");
        superColumns.add("cyronor_pull_time FLOAT");
        superColumns.add("horizontal_time FLOAT");
        superColumns.add("cyronor_target_time FLOAT");
        superColumns.add("horizontal_to_shot_time FLOAT");
        superColumns.add("cyronor_total_time FLOAT");
        superColumns.add("rapid_fire_score FLOAT");
        superColumns.add("position TEXT");
        superColumns.add("target TEXT");
        superColumns.add("distance FLOAT");
        superColumns.add("position_letter TEXT");
        superColumns.add("hit INTEGER");
        return superColumns;
    }

    @Override
    public void createSubclassTables(SQLiteDatabase db) {
        try {
            // Both assets are parsed before any insert, so a bad file inserts nothing. A failure
            // inside the loops, such as a missing key, stops all later inserts, and pistols are
            // inserted before rifles.
            JSONArray justPistols = new JSONArray(Utilities.readAssetText("pistols.json"));
            JSONArray justRifles = new JSONArray(Utilities.readAssetText("rifles.json"));

            Firearm dummy;

            for(int i=0; i<justPistols.length(); i++) {
                JSONObject json = justPistols.getJSONObject(i);
                dummy = new Firearm();
                dummy.make = json.getString("make");
                dummy.model = json.getString("model");
                dummy.caliber = json.getString("caliber");
                dummy.extra = json.getString("extra");
                // gunType 0 marks pistols and 1 marks rifles; seeded rows are neither in the
                // arsenal nor user added.
                dummy.gunType = 0;
                dummy.arsenal = false;
                dummy.userAdded = false;
                dummy.insert(db);
            }

            for(int i=0; i<justRifles.length(); i++) {
                JSONObject json = justRifles.getJSONObject(i);
                dummy = new Firearm();
                dummy.make = json.getString("make");
                dummy.model = json.getString("model");
                dummy.caliber = json.getString("caliber");
                dummy.extra = json.getString("extra");
                dummy.gunType = 1;
                dummy.arsenal = false;
                dummy.userAdded = false;
                dummy.insert(db);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG,e+"",e);
        }
    }

    @Override
    protected void addShotSampleRateColumn(SQLiteDatabase db) {
        // The base columns are added first. The seven statements share one try, so if one fails,
        // as ALTER TABLE does when the column already exists, the rest are skipped. These columns
        // have defaults, so old rows read '' or 0 rather than NULL.
        super.addShotSampleRateColumn(db);
        try {
            db.execSQL("ALTER TABLE shots ADD COLUMN recoil_pitch TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE shots ADD COLUMN recoil_yaw TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE shots ADD COLUMN stabilization_index INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE shots ADD COLUMN recoil_width FLOAT DEFAULT 0");
            db.execSQL("ALTER TABLE shots ADD COLUMN muzzle_rise FLOAT DEFAULT 0");
            db.execSQL("ALTER TABLE shots ADD COLUMN recovery_time FLOAT DEFAULT 0");
            db.execSQL("ALTER TABLE shots ADD COLUMN recoil_angle FLOAT DEFAULT 0");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }

    }

    @Override
    protected void addDailyIdColumn(SQLiteDatabase db) {
        super.addDailyIdColumn(db);
        try {
            // cant has its own try, so a failure there does not block the three columns below,
            // which have no default and read NULL on old rows.
            db.execSQL("ALTER TABLE shots ADD COLUMN cant TEXT");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }
        try {
            db.execSQL("ALTER TABLE shots ADD COLUMN position TEXT");
            db.execSQL("ALTER TABLE shots ADD COLUMN target TEXT");
            db.execSQL("ALTER TABLE shots ADD COLUMN distance FLOAT");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }
    }

    /**
     * This hook does not call the base version; it adds only these four timing columns, which read
     * NULL on old rows.
     */
    @Override
    protected void upgradeTablesV10(SQLiteDatabase db)  {
        try {
            db.execSQL("ALTER TABLE shots ADD COLUMN grip_time FLOAT");
            db.execSQL("ALTER TABLE shots ADD COLUMN horizontal_time FLOAT");
            db.execSQL("ALTER TABLE shots ADD COLUMN horizontal_to_shot_time FLOAT");
            db.execSQL("ALTER TABLE shots ADD COLUMN cyronor_total_time FLOAT");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }
    }

    /**
     * After the base step, adds the shotgun position-letter and hit columns; older rows read NULL.
     */
    @Override
    protected void addScoreTypeColumn(SQLiteDatabase db) {
        super.addScoreTypeColumn(db);
        try {
            // Both statements share one try, so if position_letter fails, hit is not added.
            db.execSQL("ALTER TABLE shots ADD COLUMN position_letter TEXT");
            db.execSQL("ALTER TABLE shots ADD COLUMN hit INTEGER");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }
    }

    /**
     * Adds the cyronor timing and rapid-fire columns; older rows read NULL.
     */
    @Override
    protected void upgradeTablesV12(SQLiteDatabase db)  {
        // This hook does not call the base version either; if the first statement fails, the other
        // two are skipped.
        try {
            db.execSQL("ALTER TABLE shots ADD COLUMN cyronor_pull_time FLOAT");
            db.execSQL("ALTER TABLE shots ADD COLUMN cyronor_target_time FLOAT");
            db.execSQL("ALTER TABLE shots ADD COLUMN rapid_fire_score FLOAT");
        } catch(SQLException e) {
            DebugLog.logError(TAG,e+"",e);
        }
    }

}
