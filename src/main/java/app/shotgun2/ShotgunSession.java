/*
 * Specializes Session for shotgun scoring. Both read paths set the score type to "shotgun", and
 * JSON reads fill in a missing drill id from the sport fields. getShots hands the session's drill
 * settings to each ShotgunShot, and getDrill resolves and caches the drill through
 * ShotgunTrainingMode.
 */
package app.shotgun2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.training.Session;
import app.training.Shot;
import app.training.DatabaseHelper;
import app.training.Drill;
import app.training.ShotgunTrainingMode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShotgunSession extends Session {

    private String tag = "ShotgunSession";


    public ShotgunSession() {
    }


    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        this.scoreType = "shotgun";
    }


    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        this.scoreType = "shotgun";

        // A drillId of 0 counts as unset. The extras key "sport2" takes priority, then the
        // top-level "sport". When both are absent, -1 is what gets passed to modeTitleResId.
        if (drillId == 0) {
            int sport = extras.optInt("sport2", -1);
            if (sport == -1) {
                int sessionSport = json.optInt("sport", -1);
                drillId = ShotgunTrainingMode.modeTitleResId(sessionSport);
            } else {
                drillId = ShotgunTrainingMode.modeTitleResId(sport);
            }
        }
    }


    @Override
    public ArrayList getShots() {
        ArrayList<Shot> shots = super.getShots();

        // Every ShotgunShot receives the same settings object; other Shot types in the list are
        // returned untouched.
        ShotgunTrainingMode settings = (ShotgunTrainingMode) getDrill();
        for (Shot shot : shots) {
            if (shot instanceof ShotgunShot) {
                ShotgunShot s = (ShotgunShot) shot;
                s.settings = settings;
            }
        }

        return shots;
    }


    /**
     * When pk is positive, the method writes 0 into that session row's pk column and zeroes the
     * field; a pk of 0 or less leaves everything as is.
     */
    @Override
    public void clearPkIfUnset() {
        if (this.pk <= 0) {
            return;
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pk", 0);
        db.update("sessions", values, "pk=" + pk, null);
        this.pk = 0;
    }


    @Override
    public Drill getDrill() {
        // The result is cached on first use, so changing drillId afterwards does not change the
        // returned drill.
        if (this.drill == null) {
            this.drill = ShotgunTrainingMode.findModeById(drillId);
        }
        return this.drill;
    }
}
