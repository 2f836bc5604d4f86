/*
 * Tracks the shot chosen as the comparison target and the ids of shots kept for comparing, storing
 * both in preferences. The current shot lives in memory and, when saved, as JSON under
 * ARCHERY_COMPARE_SHOT with its database id added as sql_id. The id list is a JSON array under
 * ARCHERY_COMPARE_LIST. Shots without a positive id cannot enter the list, so they are flagged in
 * their extras under ADD_COMPARE instead. getShots returns either the listed shots loaded from the
 * database or the shots read from a bundled asset. Loading the listed shots also drops ids that no
 * longer match a shot.
 */
package archery2;

import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotComparisonManager {
    private String tag = "ArcheryShotComparison";
    private static ShotComparisonManager mInstance;

    /**
     * Held only in memory; setCurrentShot with save set to true also writes it to preferences.
     */
    private ArcheryShot current = null;

    public ShotComparisonManager()
    {
        // Restores the saved shot without writing it back.
        setCurrent(loadSavedShot());
    }

    public static ShotComparisonManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ShotComparisonManager();
        }

        return mInstance;
    }

    public static ArcheryShot loadSavedShot()
    {
        ArcheryShot best = null;

        try
        {
            JSONObject shotObj = PrefsStore.getJsonObject("ARCHERY_COMPARE_SHOT");

            if (shotObj != null)
            {
                best = (ArcheryShot) Shot.createShot(4);
                best.loadFromJson(shotObj);
                // sql_id is written by setCurrentShot. A missing value gives 0, which
                // isCurrentUnsaved treats as unsaved.
                best.shotId = shotObj.optInt("sql_id", 0);
            }
        }
        catch (OutOfMemoryError ex)
        {
            // Running out of memory while loading is logged and gives no shot rather than an
            // error.
            DebugLog.logInfo("ArcheryShotComparison", "OUT OF MEMORY");
            best = null;
        }

        return best;
    }

    private static JSONArray loadSavedIds()
    {
        JSONArray shotObjs = null;

        String compareStr = PrefsStore.getString("ARCHERY_COMPARE_LIST", "[]");

        try
        {
            shotObjs = new JSONArray(compareStr);
        }
        catch (JSONException ex)
        {
            DebugLog.logError("ArcheryShotComparison", "" + ex, ex);
        }

        // A parse failure leaves shotObjs null, so callers always get an array, empty on bad data.
        if (shotObjs == null)
        {
            shotObjs = new JSONArray();
        }

        return shotObjs;
    }

    public static ArrayList getShots(String key)
    {
        // Any key other than MINE picks the bundled shots. key must not be null.
        return key.equals("MINE") ?
                loadSavedShots() :
                loadBundledShots();
    }

    private static ArrayList loadBundledShots()
    {
        JSONArray shotObjs = Utilities.readJsonAsset("archery_shots.json");
        ArrayList shots = new ArrayList();

        for (int i = 0; i < shotObjs.length(); i++)
        {
            JSONObject shotObj = shotObjs.optJSONObject(i);

            // Entries that are not objects are skipped.
            if (shotObj != null)
            {
                ArcheryShot shot = (ArcheryShot) Shot.createShot(4);

                shot.loadFromJson(shotObj);
                shots.add(shot);
            }
        }

        return shots;
    }

    private static ArrayList loadSavedShots()
    {
        JSONArray shotObjs = loadSavedIds();
        ArrayList shots = new ArrayList();

        if (shotObjs.length() > 0)
        {
            // Builds a list like 3, 7, 12 for the id IN clause. Values come from optInt, so an
            // entry that is not a number becomes 0.
            StringBuilder sql_ids = new StringBuilder();

            for (int i = 0; i < shotObjs.length(); i++)
            {
                if (sql_ids.length() > 0)
                {
                    sql_ids.append(", ");
                }

                sql_ids.append( shotObjs.optInt(i) );
            }

            shots = ArcheryShot.queryShots("id IN (" + sql_ids  + ")");
        }

        // When some ids found no shot, for example 3 ids with 2 shots loaded, the list is
        // rewritten with only the found ids. An empty list loads 0 shots and is left alone.
        if (shots.size() != shotObjs.length())
        {
            JSONArray obsolete = new JSONArray();

            for (Object obj : shots)
            {
                obsolete.put(((ArcheryShot) obj).shotId);
            }

            PrefsStore.putJsonArray("ARCHERY_COMPARE_LIST", obsolete);
        }

        return shots;
    }

    public static boolean hasSavedShot()
    {
        // Only checks that the preference is present; its contents are not parsed here.
        String compareStr = PrefsStore.getString("ARCHERY_COMPARE_SHOT", null);

        return compareStr != null;
    }


    public static boolean isSavedShot(ArcheryShot shot)
    {
        JSONArray shotObjs = loadSavedIds();

        for (int i = 0; i < shotObjs.length(); i++)
        {
            if (shot.shotId == shotObjs.optInt(i))
            {
                return true;
            }
        }

        return false;
    }

    public static void stampTime(ArcheryShot shot, Session shotSession)
    {
        try
        {
            long time = shotSession.getTimeStamp().getTime();
            // The long division truncates, so 1999 is stored as 1.
            shot.extras.put("time_stamp", (time / 1000));
        }
        catch (JSONException ex)
        {
            DebugLog.logError("ArcheryShotComparison", "" + ex, ex);
        }
    }

    private void markAddCompare(Shot shot, boolean add)
    {
        try
        {
            shot.extras.put("ADD_COMPARE", add);
        }
        catch (JSONException ex)
        {
            DebugLog.logError(tag, "" + ex, ex);
        }
    }

    public void addSavedId(ArcheryShot shot)
    {
        JSONArray shotObjs = loadSavedIds();
        // The id is appended without a duplicate check, so saving a shot twice lists it twice.
        // removeSavedShot drops every copy.
        shotObjs.put(shot.shotId);

        PrefsStore.putString2("ARCHERY_COMPARE_LIST",
                shotObjs.toString());
    }

    public void saveShot(ArcheryShot shot, Session shotSession)
    {
        // A shot without a positive id only gets the ADD_COMPARE flag; the list and the time stamp
        // are left unchanged.
        if (shot.shotId <= 0)
        {
            markAddCompare(shot, true);
        }
        else
        {
            stampTime(shot, shotSession);
            addSavedId(shot);
        }
    }

    public ArcheryShot getCurrent()
    {
        return current;
    }

    public boolean matchesCurrent(ArcheryShot curShot)
    {
        if (current == null)
        {
            return false;
        }

        // An unsaved current shot has no id to compare, so the notes text decides. Two shots
        // without notes both read as empty and match.
        if (current.shotId <= 0)
        {
            String curComment = current.extras.optString("notes", "");
            String shotComment = curShot.extras.optString("notes", "");

            return curComment.equals(shotComment);
        }

        return current.shotId == curShot.shotId;
    }

    public boolean isCurrentUnsaved()
    {
        // Only an id of exactly 0 counts here, while the other methods treat any id up to 0 as
        // unsaved.
        return current != null && current.shotId == 0;
    }

    public void removeSavedShot(ArcheryShot shot)
    {
        if (shot.shotId <= 0)
        {
            markAddCompare(shot, false);
            return;
        }

        // Removing the current shot also clears it and writes the cleared state to preferences.
        if (matchesCurrent(shot))
        {
            setCurrentShot(null, true);
        }

        JSONArray shotObjs = loadSavedIds();
        JSONArray remaining = new JSONArray();

        // Copies every other id, so all copies of the removed id are dropped.
        for (int i = 0; i < shotObjs.length(); i++)
        {
            int curId = shotObjs.optInt(i);

            if (curId != shot.shotId)
            {
                remaining.put( curId );
            }
        }

        PrefsStore.putString2("ARCHERY_COMPARE_LIST",
                remaining.toString());
    }

    public void setCurrent(ArcheryShot shot)
    {
        setCurrentShot(shot, false);
    }

    public void setCurrentShot(ArcheryShot shot, boolean save)
    {
        current = shot;

        if (save)
        {
            // With a null shot, jsonObj stays null and is passed on to putJsonObject.
            JSONObject jsonObj = shot != null ? shot.toJson() : null;

            if (shot != null)
            {
                try
                {
                    // Stored so that loadSavedShot can restore shotId.
                    jsonObj.put("sql_id", shot.shotId);
                }
                catch (JSONException ex)
                {
                    DebugLog.logError(tag, "" + ex, ex);
                }
            }

            PrefsStore.putJsonObject("ARCHERY_COMPARE_SHOT", jsonObj);
        }
    }
}
