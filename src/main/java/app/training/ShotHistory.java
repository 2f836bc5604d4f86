package app.training;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

/**
 * The Shot History loads shots from the database based on the applied
 * filter.  Other objects can register to be notified when the shots have
 * been loaded.
 */
public class ShotHistory
{

    public interface ShotsListener
    {
        void onShotsLoaded ();
    }

    private static ShotHistory instance;

    /**
     * Public and mutable, so any caller can change it for every user of the class.
     */
    public static int windowSize = 40;

    /**
     * Lazily created singleton; no locking, so first use is expected on a single thread.
     */
    public static ShotHistory getInstance()
    {
        if (instance == null)
        {
            instance = new ShotHistory();
        }
        return instance;
    }

    public ScoreStats scores;

    public ScoreBreakdown angles;

    public ScoreBins guns;

    // Recent shots.
    private ArrayList shots;

    // The maximum number of shots to retain
    private final int maxShots;

    // The full count of shots.
    public int shotCount;

    private ArrayList listeners;

    public ShotHistory ()
    {
        this.scores = new ScoreStats ();
        this.angles = new ScoreBreakdown ();
        this.guns = new ScoreBins ();
        this.shots = new ArrayList ();
        this.maxShots = 250;
        this.shotCount = 0;
        this.listeners = new ArrayList();
    }

    public void addListener (ShotsListener listener)
    {
        this.listeners.add (listener);
    }

    /**
     * Determines the localized name of the position from its ID.
     *
     * @param context
     * @param position This is the numeric enumeration of the position
     * @return The name, or "NONE" for an unknown position.
     */
    public static String getPositionName (Context context, int position)
    {
        // Unlisted position codes fall through to "NONE".
        switch (position)
        {
            case 6: return context.getString (R.string.high_right);
            case 7: return context.getString (R.string.low_right);
            case 10: return context.getString (R.string.high_left);
            case 11: return context.getString (R.string.low_left);
            case 5: return context.getString (R.string.left);
            case 2: return context.getString (R.string.high);
            case 4: return context.getString (R.string.right);
            case 3: return context.getString (R.string.low);
        }
        return "NONE";
    }

    /**
     * Load the shots matching the filter.  When the select statement returns,
     * the shots have been loaded into the output data structures and the
     * listeners are notified.
     *
     * @param filter The filter to use to build the query.
     */
    public void loadShots (StatsFilter filter)
    {
        // Statistics are rebuilt from scratch on every load, so running totals never carry over
        // between filters.
        this.clearShots ();
        DatabaseHelper dbh = DatabaseHelper.getInstance ();
        SQLiteDatabase db = dbh.getReadableDatabase ();

        // Build the drill query, start by building the where clause.
        DrillQuery drillQuery = filter.buildQuery (true);
        String where = "WHERE " + drillQuery.toString ();
        // Shots are matched by session id through a subquery, so the filter only ever applies to
        // session columns.
        String temp = "l.deleted=0 AND session_id IN ( SELECT id FROM sessions " + where + " )";

        // Assemble the query of the shots in the session.
        temp = "SELECT score,angle,r.gun_type,r.right_handed FROM shots l  LEFT JOIN sessions r  ON l.session_id = r.id WHERE "
                + temp + " ORDER BY r.time_stamp DESC";

        // Selection arguments come from the same query object that built the where clause, so
        // their placeholders line up.
        Cursor cursor = db.rawQuery (temp, drillQuery.getSelectionArgArray ());
        ShotRecord shot = new ShotRecord();
        while (cursor.moveToNext ())
        {
            shot.score = cursor.getFloat (cursor.getColumnIndex ("score"));
            shot.angle = cursor.getFloat (cursor.getColumnIndex ("angle"));
            shot.gunType = cursor.getInt (cursor.getColumnIndex ("gun_type"));
            shot.rightHanded =
                    cursor.getInt (cursor.getColumnIndex ("right_handed")) == 1;
            this.shotCount++;
            this.scores.recordShot (shot);
            this.angles.addShot (shot);
            this.guns.addShot (shot);
            // The check runs before adding, so up to maxShots + 1 records are kept. A new record
            // is made only when the current one is kept; otherwise it is reused for the next row.
            if (this.shots.size () <= this.maxShots)
            {
                this.shots.add (shot);
                shot = new ShotRecord();
            }
        }
        cursor.close ();

        // The aggregates are finalised only after every row is recorded, and listeners are
        // notified last so they see finished data.
        this.scores.updateChart ();
        this.angles.rebuild ();
        this.guns.splitBins ();

        // Notify listeners.
        for (ShotsListener l : (ArrayList<ShotsListener>) this.listeners)
        {
            l.onShotsLoaded ();
        }
    }

    /**
     * Return the list of shots across all sessions queried.
     * @return The retained shots, or null if fewer than 50.
     */
    public ArrayList getShots ()
    {
        // Fewer than 50 retained shots yields null, so callers must check for null.
        return (this.shots.size () < 50) ? null : this.shots;
    }

    public void removeListener (ShotsListener listener)
    {
        this.listeners.remove (listener);
    }

    public void clearShots ()
    {
        this.shots.clear ();
        this.scores = new ScoreStats ();
        this.angles = new ScoreBreakdown ();
        this.guns = new ScoreBins ();
        this.shotCount = 0;
    }
}
