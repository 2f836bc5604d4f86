/*
 * Manages in-app nudges. After a session, apply saves the first nudge in getAll's order whose
 * matches accepts the session as the current nudge in PrefsStore. dismiss then records that nudge
 * in a shown map keyed by nudge id and clears the current one, and shouldShowNudge uses that
 * record to hold a nudge back for three days. Nudges round-trip through toJson and fromJson, with
 * last_shown kept as whole seconds, and the base class matches no session and has empty text.
 */
package app.training;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;

public class Nudge {

    public Date lastShown;
    public String message;
    public int nudgeId;
    public double score;
    public int percentage;
    private String logTag;

    /**
     * Returns false only while a recorded showing is less than three whole days old; a nudge never
     * shown, or one without a time, passes. For example, 2 days 23 hours truncates to 2 and
     * returns false.
     */
    static boolean shouldShowNudge(int nudgeId) {
        Nudge nudge = getShown(nudgeId);

        if (nudge != null && nudge.lastShown != null) {
            Date now = new Date();
            long difference = now.getTime() - nudge.lastShown.getTime();
            int days = (int)(difference / (1000 * 60 * 60 * 24)); // number of milliseconds in a day
            DebugLog.logInfo("Nudge", "day difference " + days);
            if (days < 3) {
                return false; // wait 3 days
            }
        }

        return true;
    }

    /**
     * Missing fields fall back to 0 or an empty message, so any JSON object yields a nudge, and
     * only null yields null.
     */
    private static Nudge fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Nudge nudge = new Nudge();

        // holds the nudge's id
        nudge.nudgeId = json.optInt("nudge_id", 0);

        // stores the message of the nudge
        nudge.message = json.optString("message", "");

        // stores the percentage
        nudge.percentage = json.optInt("percentage", 0);

        // stores the computed score
        nudge.score = json.optDouble("score", 0);

        // gives the time at which the nudge was shown, in seconds
        long timestamp = json.optLong("last_shown", 0);
        // A zero or absent timestamp leaves lastShown null.
        if (timestamp > 0) {
            nudge.lastShown = new Date(timestamp * 1000);
        }

        return nudge;
    }

    /**
     * Get all possible nudges
     * @return list of nudges
     */
    public static ArrayList getAll() {
        // The order sets priority: findFor returns the first match, so earlier entries win.
        ArrayList nudges = new ArrayList();

        nudges.add(new SessionBenchmark());
        nudges.add(new FirstBenchmark());
        nudges.add(new ExperiencedBenchmark());
        nudges.add(new BeginnerHostageChallenge());
        nudges.add(new HostageRescueAchievement());
        nudges.add(new HostageScore());
        nudges.add(new HostageAchievement());
        nudges.add(new HostageSavedAchievement());
        nudges.add(new HostageBadge());
        nudges.add(new TrainingVolumeBadge());
        nudges.add(new SurpriseBreakScore());

        return nudges;
    }

    public static Nudge getCurrent() {
        JSONObject json = PrefsStore.getJsonObject("current_nudge");
        return Nudge.fromJson(json);
    }

    static Nudge getShown(int nudgeId) {
        JSONObject all = getShownNudges();
        // Keys are the nudge id as a decimal string, as markShown writes them.
        JSONObject json = all.optJSONObject(Integer.toString(nudgeId));

        return Nudge.fromJson(json);
    }

    private static JSONObject getShownNudges() {
        JSONObject json = PrefsStore.getJsonObject("shown_nudges");
        if (json == null) {
            // An empty map lets callers look up ids without a null check.
            json = new JSONObject();
        }

        return json;
    }

    public static Nudge findFor(Session session) {
        ArrayList nudges = Nudge.getAll();

        for (Object iterator: nudges) {
            Nudge nudge = ((Nudge)iterator);
            if (nudge.matches(session)) {
                return nudge;
            }
        }

        return null;
    }

    static boolean wasShown(int nudgeId) {
        // Any stored record counts, whatever its age.
        return getShown(nudgeId) != null;
    }

    public static void apply(Session session) {

        if (!BuildFlags.isNudgeEnabled()) {
            return;
        }

        // shouldShowNudge is not consulted here, and the saved nudge replaces any earlier current
        // one.
        Nudge nudge = Nudge.findFor(session);

        if (nudge != null) {
            // store the nudge's text as its message
            nudge.message = nudge.getText();
            nudge.saveCurrent();
        }
    }

    public void markShown() {
        // The time is set before serialising so the stored record carries it, and any earlier
        // record for the same id is overwritten.
        this.lastShown = new Date();
        JSONObject json = getShownNudges();

        try {
            String key = Integer.toString(this.nudgeId);
            Object value = this.toJson();

            json.putOpt(key, value);
            PrefsStore.putJsonObject("shown_nudges", json);
        } catch (JSONException ex) {
            DebugLog.logError(this.logTag, "" + ex, ex);
        }
    }

    public String getText() {
        return "";
    }

    public void dismiss() {
        try {
            // Marking comes before removal, so an exception from markShown leaves the current
            // nudge in place.
            this.markShown();
            PrefsStore.remove("current_nudge");
        } catch(Exception ex) {
            DebugLog.logError("Nudge", "" + ex, ex);
        }
    }

    public boolean matches(Session session) {
        return false;
    }

    public void saveCurrent() {
        JSONObject json = this.toJson();
        PrefsStore.putJsonObject("current_nudge", json);
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("nudge_id", this.nudgeId);
            result.put("message", this.message);
            result.put("percentage", this.percentage);
            result.put("score", this.score);

            if (this.lastShown != null) {
                // Stored in seconds, so the milliseconds are dropped and fromJson restores whole
                // seconds only.
                result.put("last_shown", this.lastShown.getTime() / 1000);
            }
        } catch (JSONException ex) {
            DebugLog.logError(this.logTag, "" + ex, ex);
        }

        return result;
    }

    public Nudge() {
        this.logTag = "Nudge";
        this.lastShown = null;
    }
}
