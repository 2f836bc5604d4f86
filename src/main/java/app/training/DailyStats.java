/*
 * Holds one day's score distribution for the current account, as bracket limits, counts per
 * bracket and a total from the server, plus the user's score and best score. Stats are cached in
 * preferences under a key built from the account prefix and today's daily index; load drops the
 * previous day's entry and restores the best values. fetchPercentile asks the server
 * ("get-daily-stats") unless a cached answer is under five minutes old, then stores and parses the
 * reply. computePercentiles turns the counts into integer percentages that feed the chart and
 * highlight helpers.
 */
package app.training;

import android.content.res.Resources;

import app.util.DebugLog;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyStats {

    private final int statCount = 5;
    private String logTag = "DailyStats";

    public interface Callback {
        void onResult(int percentile);

        void onError(String errorString);
    }

    public ArrayList percentiles = new ArrayList(); // a list of percentiles same count as brackets: table
    public ArrayList stats = new ArrayList(); // count of each bracket: bar
    public ArrayList brackets = new ArrayList(); // the score below which the bin falls: labels
    /**
     * Number of scores the server counted; computePercentiles divides by total + 1 to include the
     * user's own score.
     */
    public int total = 0;
    /**
     * Fixed at construction from today's daily index and sent as "daily_id" in fetchPercentile.
     */
    public int dailyId;
    public float score = 0;
    public int percentile = 0;

    public float bestScore = 0;
    public int bestPercentile = 0;




    public DailyStats() {
        dailyId = DailyLibrary.getInstance().todayIndex();
    }


    /**
     * One entry per account and per day, so stats from another day or account never share a key.
     */
    private static String getStatsKey() {
        int dailyIndex = DailyLibrary.getInstance().todayIndex();
        return Account.getAccountPrefix() + "_" + dailyIndex + "_BEST_STATS";
    }

    /**
     * Stale when the last successful save is more than five minutes ago, or when no timestamp is
     * stored (the stored value is 0 or missing).
     */
    private boolean isStale() {
        Calendar lastChecked = getLastCheckedTime();

        if(lastChecked != null)
        {
            // if last updated time is more than 5 minutes, then its stale
            Calendar threeMinuteAgo = Calendar.getInstance();
            threeMinuteAgo.add(Calendar.MINUTE, -5);
            long token = threeMinuteAgo.getTimeInMillis();
            return token > lastChecked.getTimeInMillis();
        }

        // its stale because we dont know so lets ask.

        return true;
    }


    /**
     * saveStats records which key it last wrote. When that key is not today's key, its entry is
     * deleted, so at most the latest day's stats stay cached.
     */
    private static void removeStalePreviousStats() {
        // cleanup stats for yesterday, or wherever
        // if they have changed. we only keep the last
        // stats, which should probably be today.

        String previousDailyStatKey = PrefsStore.getString(Account.getAccountPrefix() + "_PREVIOUS_DAILY_STAT_KEY", null);

        if(previousDailyStatKey != null)
        {
            if(!previousDailyStatKey.equals(getStatsKey())) {
                // we need to remove the stats in the old day.
                PrefsStore.remove(previousDailyStatKey);
            }

        }
    }



    /**
     * Starts from cached stats, or empty ones, and always takes the session's average as the
     * current score. The cache is rewritten only when that score beats the best score;
     * bestPercentile is left as it was.
     */
    public static DailyStats forSession(Session session) {
        DailyStats dailyStats = load();

        if(dailyStats == null)
        {
            dailyStats = new DailyStats();
        }

        // we always update our score.
        dailyStats.score = session.averageScore;

        // if our score is a new best, we should save it as
        // the high score.

        if(dailyStats.score > dailyStats.bestScore)
        {
            dailyStats.bestScore = dailyStats.score;
            saveStats(dailyStats.toJson());
        }

        return dailyStats;
    }


    /**
     * Returns null when nothing is cached or the JSON cannot be parsed. On success the current
     * score and percentile are set to the best ones, so the loaded object shows the user's best
     * result for the day.
     */
    public static DailyStats load() {

        removeStalePreviousStats();

        String jsonString = PrefsStore.getString(getStatsKey(), null);
        DailyStats stats = null;
        if(jsonString != null)
        {
            try {
                JSONObject jStats = new JSONObject(jsonString);
                // we built up our best score
                // we still need to make a call
                // in case the user came from another
                // phone (logs in)
                stats = new DailyStats();
                stats.fromJson(jStats);
                stats.score = stats.bestScore;
                stats.percentile = stats.bestPercentile;
                stats.computePercentiles();
            } catch (JSONException e) {
                DebugLog.logError("DailyStats", "" + e, e);
            }
        }

        return stats;
    }

    /**
     * Stored as epoch milliseconds by saveStats; 0 means never checked, and null is returned.
     */
    private Calendar getLastCheckedTime()
    {
        long timestamp = PrefsStore.getLong(
                Account.getAccountPrefix() + "LAST_CHECKED_DAILY_STATS",
                0);
        if(timestamp > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);

            return cal;
        }

        return null;
    }

    /**
     * Copies the counts, adds one to the first bracket whose limit is at or above the score, then
     * scales each count by 100 / (total + 1) with integer division. Example: stats [2,5,3],
     * brackets [50,80,100], total 10, score 70 gives [2,6,3] and then [18,54,27]. A score above
     * every limit adds to no bin, but the divisor still grows by one.
     */
    private void computePercentiles() {
        // A shallow clone is enough because the elements are boxed Integers, which set() replaces
        // rather than changes, so stats keep the raw counts.
        percentiles = (ArrayList)stats.clone();

        // add ourselves to the stats!

        for(int i = 0;i < brackets.size();i++)
        {
            float max = (int)brackets.get(i);

            if(score <= max)
            {
                int value = (int)percentiles.get(i);
                value++;
                percentiles.set(i, value);
                break; // stop after we add to the right bin
            }
        }

        // normalize these into percentiles

        for(int i = 0;i < percentiles.size();i++)
        {
            int value = (int)percentiles.get(i);
            value = value * 100 / (total + 1); // +1 to count our own score
            percentiles.set(i, value);
        }
    }

    /**
     * Writes three entries together: the JSON, the time of this check (read by isStale) and the
     * key just used (read by removeStalePreviousStats).
     */
    public static void saveStats(JSONObject result) {

        PrefsStore.putString2(getStatsKey(), result.toString());
        PrefsStore.putLong2(
                Account.getAccountPrefix() + "LAST_CHECKED_DAILY_STATS",
                java.util.Calendar.getInstance().getTimeInMillis());

        PrefsStore.putString2(
                Account.getAccountPrefix() + "_PREVIOUS_DAILY_STAT_KEY",
                getStatsKey());
    }


    /**
     * Used only by forSession to cache a new best score. A JSONException stops filling, and the
     * object built up to that point is returned.
     */
    private JSONObject toJson()
    {
        JSONObject rValue = new JSONObject();

        // lets get all the stats

        JSONArray jStats = new JSONArray();

        try {
            for(Object stat : stats)
            {
                jStats.put((int)stat);
            }
            rValue.put("stats", jStats);

            JSONArray jBrackets = new JSONArray();
            for(Object stat : brackets)
            {
                jBrackets.put((int)stat);
            }
            rValue.put("brackets", jBrackets);
            rValue.put("total", total);

            rValue.put("score", score);
            rValue.put("best_score", bestScore);


            rValue.put("percentile", percentile);
            rValue.put("best_percentile", bestPercentile);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rValue;


    }

    /**
     * Missing "stats" or "brackets" arrays become empty lists, and missing numbers read as 0, so a
     * sparse server reply still leaves a usable object.
     */
    public void fromJson(JSONObject result)
    {
        JSONArray jsonStats = result.optJSONArray("stats");
        stats = new ArrayList();
        if(jsonStats != null) // sometimes we get no stats
        {
            for(int i = 0;i < jsonStats.length(); i++)
            {
                stats.add(jsonStats.optInt(i));
            }
        }


        brackets = new ArrayList();
        JSONArray jsonBrackets = result.optJSONArray("brackets");
        if(jsonBrackets != null) {
            for (int i = 0; i < jsonBrackets.length(); i++) {
                brackets.add(jsonBrackets.optInt(i));
            }
        }

        total = result.optInt("total");
        score = (float)result.optDouble("score", 0);
        percentile = result.optInt("percentile");

        bestScore = (float) result.optDouble("best_score", 0);
        bestPercentile = result.optInt("best_percentile");



    }

    /**
     * One bar per percentile, with the bracket limit as x and the percentage as y. It relies on
     * brackets having at least as many entries as percentiles.
     */
    public ArrayList getChartEntries()
    {
        ArrayList entries = new ArrayList();

        for(int i = 0;i < percentiles.size();i++)
        {
            com.github.mikephil.charting.data.BarEntry bin = new com.github.mikephil.charting.data.BarEntry((int)brackets.get(i), (int)percentiles.get(i));
            entries.add(bin);
        }

        return entries;

    }

    /**
     * Returns one colour per bracket, gold at highlightedIndex and red elsewhere; an index outside
     * the range gives all red.
     */
    public ArrayList getHighlightColors(int highlightedIndex, Resources resources)
    {
        ArrayList<Integer> colors = new ArrayList<>();
        DebugLog.logInfo(logTag, "highlight: " + highlightedIndex);

        for(int i = 0;i < brackets.size(); i++)
            {
                if(i == highlightedIndex) // where we are
                {
                    colors.add(resources.getColor(R.color.gold));
                }
                else {
                    colors.add(resources.getColor(R.color.mantisRed));
                }
        }
        return colors;
    }



    /**
     * Returns the first bracket whose range holds the score. With brackets [50,80,100], a score of
     * 60 gives 1 and 90 gives 2. Scores above the last limit get the last index, and with no
     * brackets the result is -1.
     */
    public int bracketFor(float averageScore) {
        for(int i = 0;i < brackets.size(); i++)
        {
            float max = (int)brackets.get(i);
            int prev = i - 1;
            float min = 0;
            if(prev > 0)
            {
               min = (int)brackets.get(prev);
            }

            if(averageScore >= min && averageScore <= max)
            {
                return i;
            }
        }
        // no match, top bracket
        return brackets.size() - 1;
    }

    public int maxPercentile() {
        // The floor of 12 keeps the chart axis from collapsing when every bin is small.
        int max = 12; // default maximum, in case we only have insanely good people
        for(int i = 0;i < percentiles.size(); i++) {
            int percentile = (int)percentiles.get(i);
            max = Math.max(percentile, max);
        }

        return max;
    }


    /**
     * With a session, the server is always asked using the session's average and stamp. Without
     * one, the cached bestPercentile is returned directly unless the cache is stale, and otherwise
     * bestScore is sent.
     */
    public void fetchPercentile(Session session, Callback callback) {
        // we want to present to the user the percentile

        JSONObject params = new JSONObject();

        // use this score for the call
        float score = session == null ? bestScore : session.averageScore;

        if(session != null)
        {
            try {
                params.put("session_stamp", session.stamp);
            } catch (JSONException e) {
            }

        }
        else if(!isStale()){
            callback.onResult(bestPercentile);
            return;
        }


        try {
            params.put("daily_id", dailyId);
            params.put("score", score);
            params.put("best_score", bestScore);
            params.put("phone_id", Account.getUserUuid());
        } catch (JSONException e) {
            DebugLog.logError(logTag, "" + e, e);
        }

        ApiClient daily = new ApiClient();
        daily.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if(result.optBoolean("success")) {

                    // The server reply replaces the cache and all fields, including best score and
                    // percentile, before the percentages are recomputed from its counts.
                    saveStats(result);
                    fromJson(result);
                    computePercentiles();

                    // The value reported is the server's "percentile" (default 0), not one of the
                    // computed bin percentages.
                    int percentile = result.optInt("percentile", 0);
                    if (callback != null) {
                        callback.onResult(percentile);
                    }
                }else {
                    if (callback != null) {
                        callback.onError("Unexpected error");
                    }
                }

            }
        };

        daily.request("get-daily-stats", params);


    }
}
