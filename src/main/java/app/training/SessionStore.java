/*
 * Keeps shooting targets as JSON objects in the session's extras under "targets", matched by guid.
 * saveTarget inserts or replaces a target in memory only. loadTargets rebuilds the targets with
 * 1-based positions. deleteTarget removes a target and then persists the session through
 * updateLocal(true).
 */
package app.training;

import app.scoring2.ShootingTarget;
import app.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStore extends Session {
    public void saveTarget(ShootingTarget needle) {
        JSONArray targets = this.extras.optJSONArray("targets");
        // A fresh array is built and swapped in, so entries that are not objects are dropped and
        // the existing order is kept.
        JSONArray dummy = new JSONArray();
        if(targets == null) {
            targets = new JSONArray();
        }

        boolean newNeedle = true;
        DebugLog.logInfo("Session", "Saving... " + needle.toJson());

        for(int i=0; i<targets.length(); i++) {
            JSONObject t = targets.optJSONObject(i);
            if(t == null) continue;
            // Every entry with the needle's guid is replaced in place; when none matches, the
            // needle is appended at the end.
            if(t.optString("guid").equals(needle.guid)) {
                dummy.put(needle.toJson());
                newNeedle = false;
            } else {
                dummy.put(t);
            }
        }

        if(newNeedle) {
            dummy.put(needle.toJson());
        }

        try {
            this.extras.put("targets", dummy);
        } catch (JSONException e) {
            DebugLog.logError("Session", e+"", e);
        }
    }

    public ArrayList loadTargets() {
        ArrayList all = new ArrayList();

        JSONArray targets = this.extras.optJSONArray("targets");
        if(targets != null) {
            DebugLog.logInfo("Session", "There are " + targets + " saved");

            for(int i=0; i<targets.length(); i++) {
                JSONObject json = targets.optJSONObject(i);
                ShootingTarget t = ShootingTarget.fromJson2(json);

                if(t != null) {
                    // index2 is the position in the stored array, counted from 1. Entries that
                    // fromJson2 rejects are skipped but still use up a number, so [A, bad, C]
                    // gives A 1 and C 3.
                    t.index2 = i+1;
                    all.add(t);
                }
            }
        } else {
            DebugLog.logInfo("Session", "targets not found");
        }

        return all;
    }

    public void deleteTarget(ShootingTarget needle) {
        JSONArray targets = this.extras.optJSONArray("targets");
        JSONArray dummy = new JSONArray();
        if(targets == null) {
            targets = new JSONArray();
        }

        DebugLog.logInfo("Session", "Saving... " + needle.toJson());

        for(int i=0; i<targets.length(); i++) {
            JSONObject t = targets.optJSONObject(i);
            if(t == null) continue;
            // Every entry with this guid is left out.
            if(t.optString("guid").equals(needle.guid)) {
                // Skip. Do not save
            } else {
                dummy.put(t);
            }
        }

        try {
            this.extras.put("targets", dummy);
        } catch (JSONException e) {
            DebugLog.logError("Session", e+"", e);
        }

        // Only deletion persists here; saveTarget has no such call.
        updateLocal(true);
    }
}
