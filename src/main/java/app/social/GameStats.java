/*
 * Picks one score section from a user's stats JSON once, in the constructor, according to the
 * build flag, and serves its fields through getters that default to 0. The archery and default
 * branches fall back to the "pistolrifle" section when their own is missing or has no weekly
 * shots. Any remaining gap becomes an empty object, so the getters never see null.
 */
package app.social;

import org.json.JSONObject;

import app.util.BuildFlags;

public class GameStats {

    private JSONObject json = null;

    public GameStats(JSONObject jsonObject) {
        // Keeps the argument as given, so getJson returns null when null was passed.
        this.json = jsonObject;
        if (jsonObject == null) {jsonObject = new JSONObject();}
        if (BuildFlags.isPistolRifle()) {
            scores = jsonObject.optJSONObject("pistolrifle");
        } else
        if (BuildFlags.isArchery()) {
            scores =  jsonObject.optJSONObject("archery");
            // The short-circuit keeps getWeeklyShotCount from reading a null section.
            if (scores == null || getWeeklyShotCount() == 0) {
                scores = jsonObject.optJSONObject("pistolrifle");
            }
        } else {
            scores =  jsonObject.optJSONObject("shotgun");
            if (scores == null || getWeeklyShotCount() == 0) {
                scores = jsonObject.optJSONObject("pistolrifle");
            }
        }
        if (scores == null) {
            scores = new JSONObject();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public double getAverageScore() {
        return scores.optDouble("average_score", 0);
    }

    public int getSessionCount() {
        return scores.optInt("session_count", 0);
    }

    public int getShotCount() {
        return scores.optInt("shot_count", 0);
    }

    public double getWeeklyAverageScore() {
        return scores.optDouble("weekly_average_score", 0);
    }

    public double getWeeklyBenchmarkScore() {
        return scores.optDouble("weekly_benchmark_score", 0);
    }

    public int getWeeklySessionCount() {
        return scores.optInt("weekly_session_count", 0);
    }

    public int getWeeklyShotCount() {
        return scores.optInt("weekly_shot_count", 0);
    }

    /**
     * Field initializers run before the constructor body, so this never undoes the selection made
     * there.
     */
    private JSONObject scores = null;
}
