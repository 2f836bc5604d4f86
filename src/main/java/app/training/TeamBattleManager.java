/*
 * Holds one team battle's client state behind the singleton returned by getTag. getHintRes
 * requests the battle, and parseBattle copies the reply into the public fields, updates the
 * attached view and posts the next fetch two minutes later, which forms a polling loop. The chosen
 * team and a flag are kept in PrefsStore under keys built from battleId, so they refer to the
 * right battle only after a parse has set battleId.
 */
package app.training;

import android.graphics.Color;
import android.os.Handler;

import app.core.DataController;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;
import com.velrazo.croberts.mantis.customviews.ArgueBannerHolder;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBattleManager {

    private static TeamBattleManager instance;

    public boolean active = false;
    public int battleId = 0;
    /**
     * new Handler() binds to the constructing thread's Looper, so the first getTag call must
     * happen on a thread that has one.
     */
    private Handler handler = new Handler();

    public String teamOneName = "";
    public String teamTwoName = "";
    public int teamOneColor;
    public int teamTwoColor;
    public int teamOneShooters = 1;
    public int teamTwoShooters = 1;
    public Date battleEnd;

    public String title = "";
    public String subtitle = "";
    public int backgroundColor, button1Color, button2Color;
    public int textColor;
    public boolean ended = false;

    public JSONArray stats;
    public JSONArray previousStats;

    public ArgueBannerHolder view;
    public int selectedTeam = 0;

    public static TeamBattleManager getTag() {
        if (instance == null) {
            instance = new TeamBattleManager();
        }
        return instance;
    }

    /**
     * Removes every pending callback, which cancels any scheduled refresh; parseBattle calls this
     * before posting so that only one refresh is queued.
     */
    public void onStart() {
        handler.removeCallbacksAndMessages(null);
    }

    public void dismiss() {
        PrefsStore.putInt2("team_battle_" + battleId, -1);
    }

    /**
     * Returns 0 when nothing is stored, -1 after dismiss, and otherwise the stored team.
     */
    public int getTeam() {
        return PrefsStore.getInt("team_battle_" + battleId, 0);
    }

    public boolean isTeamUnset() {
        return PrefsStore.getInt("team_battle_" + battleId, 0) == -1;
    }

    /**
     * Stores true under "team_battle_confetti_" plus battleId; getDescription reads the same key
     * and defaults to false.
     */
    public void getCourseIdNum() {
        PrefsStore.putBoolean2("team_battle_confetti_" + battleId, true);
    }

    public boolean getDescription() {
        return PrefsStore.getBoolean("team_battle_confetti_" + battleId, false);
    }

    /**
     * A team can only be written once: if a team is already stored, that team is kept instead
     * of the new value.
     */
    public void setTeam(int team) {
        // Only a stored value above 0 is kept, so after dismiss has written -1 the new team still
        // replaces it.
        int value = getTeam() > 0 ? getTeam() : team;
        PrefsStore.putInt2("team_battle_" + battleId, value);
    }

    public void parseBattle(JSONObject response) {
        JSONObject battle = response.optJSONObject("battle");
        // Without a battle object the method returns before a refresh is posted, so polling stops
        // until parseBattle runs again.
        if (battle == null) return;

        try {
            // A missing or mistyped key throws JSONException and skips the rest of the block.
            // Fields assigned before the failing key take new values, and later fields keep their
            // old ones.
            battleId = battle.getInt("battle_id");

            Date now = new Date();
            double remaining = battle.getDouble("seconds_remaining");
            // For example, 90.5 seconds remaining gives an end 90500 ms from now. A negative value
            // marks the battle ended, but exactly 0 does not.
            battleEnd = new Date((long) (now.getTime() + 1000.0 * remaining));
            ended = remaining < 0;

            title = battle.getString("title");
            subtitle = battle.getString("subtitle");
            teamOneName = battle.getString("team1_name");
            teamTwoName = battle.getString("team2_name");
            String c1 = battle.getString("team1_color");
            String c2 = battle.getString("team2_color");
            String bgc = battle.getString("background_color");
            String b1 = battle.getString("btn1_text_color");
            String b2 = battle.getString("btn2_text_color");
            String textColor = battle.getString("text_color");
            teamOneShooters = battle.getInt("team1_shooters");
            teamTwoShooters = battle.getInt("team2_shooters");

            // A value such as "ff0000" becomes "#ff0000" for Color.parseColor. A value that still
            // fails to parse throws IllegalArgumentException, which this catch does not handle.
            if (!bgc.contains("#")) bgc = "#" + bgc;
            if (!b1.contains("#")) b1 = "#" + b1;
            if (!b2.contains("#")) b2 = "#" + b2;
            if (!textColor.contains("#")) textColor = "#" + textColor;

            if (!c1.contains("#")) c1 = "#" + c1;
            if (!c2.contains("#")) c2 = "#" + c2;

            backgroundColor = Color.parseColor(bgc);
            button1Color = Color.parseColor(b1);
            button2Color = Color.parseColor(b2);
            this.textColor = Color.parseColor(textColor);

            this.teamOneColor = Color.parseColor(c1);
            this.teamTwoColor = Color.parseColor(c2);

            // On the first parse both arrays are null. On the second parse, previousStats takes
            // the first stats array and then stays fixed.
            if (previousStats == null) {
                previousStats = stats;
            }

            stats = battle.getJSONArray("stats");
            // active becomes true only after battleEnd is set, so submitSession's battleEnd check,
            // which comes after its active check, never sees null.
            if (!active) {
                active = true;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (view != null) view.updateCounts();

        // Refresh the battle every two minutes unless a recording is in progress.
        onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a recording is in progress, the fetch is skipped and nothing is reposted.
                if (DataController.getInstance().recording) return;
                getHintRes();
            }
        }, 2 * 60 * 1000);
    }

    public void submitSession(Session session) {
        if (!active) return;
        if (ended) return;
        if (battleEnd.getTime() < new Date().getTime()) return;

        ArrayList<Shot> shots = session.getShots();
        JSONObject body = new JSONObject();

        float total = 0;
        for (Shot shot : shots) {
            total += shot.split;
        }
        // With no shots, this is 0/0, which gives NaN. JSONObject.put rejects NaN, so the catch
        // logs the error and the request is sent without average_split or the keys after it.
        float split = total / shots.size();

        try {
            body.put("battle_id", battleId);
            body.put("uuid", Account.getUserUuid());
            body.put("team1", getTeam() == 1);
            body.put("team2", getTeam() == 2);
            body.put("drill_id", session.drillId);
            body.put("fire_type", session.fireType);
            body.put("gun_type", session.gunType);
            body.put("shot_count", shots.size());
            body.put("average_score", session.averageScore);
            body.put("average_split", split);
            // For a rapid drill, 10 shots with a drill shot count of 7 give 7 saved and 3 lost.
            if (session.getDrill().isRapid()) {
                int shotDrill = session.getDrillShotCount();
                body.put("hostages_saved", shotDrill);
                body.put("hostages_lost", shots.size() - shotDrill);
            }
        } catch (Exception ex) {
            DebugLog.logError("jordan", ex + "", ex);
        }

        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                parseBattle(response);
            }
        };
        client.request("battles/add_session/", body);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(battleEnd);
        calendar.setTimeInMillis(battleEnd.getTime() - 1 * 60 * 60 * 1000);

        long now = System.currentTimeMillis();
        long endTime = battleEnd.getTime();
    }

    /**
     * Each check returns false as soon as it fails. The checks are: a parsed battle, a team that
     * was not dismissed, a US locale, drill 0 not completed, no early challenge matching the gun
     * type, and at least two sessions.
     */
    public boolean isBattleActive() {
        if (!active) return false;
        if (isTeamUnset()) return false;

        Locale locale = Utilities.getLocale(DataController.getInstance().context);
        if (!locale.getCountry().equals("US")) return false;

        if (CourseManager.isDrillCompleted(0)) return false;
        if (CourseManager.isChallengeEnabled() && CourseManager.getChallengeNumber() < 2) {
            if (AppSettings.getInstance().gunType == CourseManager.getCurrentDrill().getCourseId()) {
                return false;
            }
        }
        if (SessionStats.countSessions(Account.getCurrent().getSessionFilter()) < 2) return false;

        // After the battle has ended, it counts as active only for a user whose stored team is
        // above 0.
        if (ended) {
            return (getTeam() > 0);
        }

        return true;
    }

    /**
     * Sends the request with no body, and the reply goes to parseBattle, which posts the next call
     * of this method.
     */
    public void getHintRes() {
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                parseBattle(response);
            }
        };
        client.request("battles/get_battle/", null);
    }

}
