/*
 * Keeps one shared list of bows, built first from a JSON array in preferences and then from bows
 * found on stored sessions. Preference bows are added first, so a session bow whose getKey matches
 * one already listed is dropped. Session bows are grouped by lower-cased bow_id and counted.
 * reload throws the list away and builds it again. Lookups match either the full legacy key or
 * only the type, make and model key.
 */
package archery2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.training.DatabaseHelper;
import app.util.DebugLog;
import app.util.PrefsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BowArsenal
{
    private String tag = "BowArsenal";
    private static BowArsenal mInstance;

    private ArrayList bows = null;

    /**
     * The first call builds the instance and loads the bows at once.
     */
    public static BowArsenal getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new BowArsenal();
            mInstance.reload();
        }

        return mInstance;
    }

    private void loadBows()
    {
        // Skips loading when a list already exists; reload clears the list first so this check
        // passes.
        if (bows != null)
        {
            return;
        }

        bows = new ArrayList();

        String arsenalStr = PrefsStore.getString("LOCAL_BOWS", "[]");
        JSONArray localObjs = null;

        try
        {
            // Preference text that cannot be parsed is treated as an empty array.
            localObjs = new JSONArray(arsenalStr);
        }
        catch (JSONException ex)
        {
            localObjs = new JSONArray();
        }

        DebugLog.logInfo(tag, "Local: " + localObjs.length());

        for (int i = 0; i < localObjs.length(); i++)
        {
            JSONObject bowObj = localObjs.optJSONObject(i);
            Bow bow = Bow.fromJson(bowObj);

            if (bow != null)
            {
                if (isUnique(bow))
                {
                    bows.add(bow);
                }
            }
        }


        final ArrayList dbBows = new ArrayList();

        DatabaseHelper dbh = DatabaseHelper.getInstance();
        final SQLiteDatabase db = dbh.getReadableDatabase();

        // Returns one row per lower-cased bow_id with its session count. The first column string
        // carries the count alias, and rows are ordered by time_stamp descending.
        Cursor cursor = db.query("sessions",
                new String[]{"bow_id, count(id) AS session_count", "extras"},
                null, null, "lower(bow_id)", null, "time_stamp DESC", null);

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast()) {

                String bowId = cursor.getString(cursor
                        .getColumnIndex("bow_id"));

                if (bowId != null && !bowId.isEmpty())
                {
                    // The extras JSON is tried first, and the legacy key stored in bow_id is the
                    // fallback.
                    Bow bow = Bow.fromJsonString(
                            cursor.getString(cursor
                            .getColumnIndex("extras")));

                    if (bow == null)
                    {
                        bow = Bow.fromKey(bowId);
                    }

                    if (bow != null)
                    {
                        bow.sessionCount =
                                cursor.getInt(cursor
                                        .getColumnIndex("session_count"));

                        dbBows.add(bow);
                    }
                }

                cursor.moveToNext();
            }
        }

        cursor.close();

        // isUnique also sees the session bows already added, so repeated keys among session bows
        // keep only the first one.
        for (Object bowObj : dbBows)
        {
            Bow bow = (Bow) bowObj;

            if (isUnique(bow))
            {
                bows.add(bow);
            }
        }
    }

    public Bow findByKey(String target)
    {
        for (Object bowObj : bows)
        {
            Bow bow = (Bow) bowObj;

            if (bow.toLegacyKey().equals(target))
            {
                return bow;
            }
        }

        return null;
    }

    public Bow findByIdentity(String target)
    {
        for (Object bowObj : bows)
        {
            Bow bow = (Bow) bowObj;

            if (bow.getKey().equals(target))
            {
                DebugLog.logInfo(tag, target + " found in " + bows.size() + " bows");
                return bow;
            }
        }

        return null;
    }

    public boolean isUnique(Bow bow)
    {
        // Compares getKey, so bows with equal type, make and model count as the same whatever
        // their measurements.
        return findByIdentity(bow.getKey()) == null;
    }

    public void reload()
    {
        DebugLog.logInfo(tag, "Resetting the arsenal");

        bows = null;
        loadBows();
    }
}
