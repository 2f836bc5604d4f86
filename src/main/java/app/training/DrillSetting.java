/*
 * Describes one adjustable drill setting through its range, current value and name and description
 * resources, and also persists per-drill settings as JSON. Static factories build each kind of
 * setting with fixed bounds, and each seeds its value from the static int of the same name. Stored
 * settings form one JSON tree under the preference key "ALL_DRILL_SETTINGS", which is loaded
 * lazily into a static cache. The tree is keyed first by drillId_gunType and then by preset name.
 * getSettingsFor reads along that path, and saveSettings writes into the cached tree in place
 * before storing the whole tree again.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DrillSetting {
    public String[] options = null;
    public int minValue = 0;
    public int maxValue = 0;
    public int value = 0;
    public int nameResId;
    public int descriptionResId;
    public boolean enabled = false;
    /**
     * Each factory copies its matching static into value, so createBuzzerDelay starts at 1,
     * createParTime at 2 and createShotCount at 3. targetDelay has no initializer, so it is 0
     * unless something assigns it.
     */
    public static int buzzerDelay = 1;
    public static int parTime = 2;
    public static int shotCount = 3;
    public static int repeat = 4;
    public static int timeLimit = 5;
    public static int readyPosition = 6;
    public static int passingScore = 7;
    public static int difficulty = 8;
    public static int stanceTime = 9;
    public static int DISTANCE = 10;
    public static int targetDelay;
    /**
     * A single shared copy of the whole settings tree. saveSettings changes it in place, so later
     * reads see the change without reloading preferences.
     */
    private static JSONObject settingsCache;

    public static JSONObject getSettings() {
        // Preferences are read only while the cache is empty. If nothing is stored, an empty
        // object is cached, so callers never get null, and every later call returns that same
        // instance.
        if (settingsCache == null) {
            JSONObject stored = PrefsStore.getJsonObject("ALL_DRILL_SETTINGS");
            settingsCache = stored;
            if (stored == null) {
                settingsCache = new JSONObject();
            }
        }
        return settingsCache;
    }

    public static DrillSetting createBuzzerDelay() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 1;
        drillSetting.maxValue = 15;
        drillSetting.value = buzzerDelay;
        drillSetting.nameResId = R.string.buzzer_delay;
        drillSetting.descriptionResId = R.string.explain_buzzer;
        return drillSetting;
    }

    public static DrillSetting createTargetDelay() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 10;
        drillSetting.maxValue = 50;
        drillSetting.value = targetDelay;
        drillSetting.nameResId = R.string.delay;
        drillSetting.descriptionResId = R.string.explain_target_delay;
        return drillSetting;
    }

    /**
     * No range is set, so minValue and maxValue both stay 0, and descriptionResId is set
     * explicitly to 0.
     */
    public static DrillSetting createDifficulty() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.value = difficulty;
        drillSetting.nameResId = R.string.difficulty;
        drillSetting.descriptionResId = 0;
        return drillSetting;
    }

    public static JSONObject getSettingsFor(Drill drill) {
        // For example, drillId 34 gives "34_" followed by the gun type, so each gun type keeps its
        // own presets for the same drill.
        String key = drill.drillId + "_" + AppSettings.getInstance().getGunType();
        JSONObject settings = getSettings();
        JSONObject presets = settings.optJSONObject(key);
        if (presets == null) {
            presets = new JSONObject();
        }
        // If either level is missing, a new empty object is returned that is not attached to the
        // tree. Edits to it persist only if the caller passes it to saveSettings.
        JSONObject presetSettings = presets.optJSONObject(drill.getSavedPreset());
        return presetSettings == null ? new JSONObject() : presetSettings;
    }

    public static DrillSetting createParTime() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 0;
        drillSetting.maxValue = 20;
        drillSetting.value = parTime;
        drillSetting.nameResId = R.string.par_time;
        drillSetting.descriptionResId = R.string.explain_par_time;
        return drillSetting;
    }

    public static DrillSetting createPassingScore() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 0;
        drillSetting.maxValue = 100;
        drillSetting.value = passingScore;
        drillSetting.nameResId = R.string.passing_score;
        drillSetting.descriptionResId = R.string.explain_passing_score;
        return drillSetting;
    }

    /**
     * No range is set here, so minValue and maxValue both stay 0.
     */
    public static DrillSetting createReadyPosition() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.value = readyPosition;
        drillSetting.nameResId = R.string.ready_position;
        drillSetting.descriptionResId = R.string.explain_ready_position;
        return drillSetting;
    }

    public static DrillSetting createRepeat() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 1;
        drillSetting.maxValue = 9;
        drillSetting.value = repeat;
        drillSetting.nameResId = R.string.repeat;
        drillSetting.descriptionResId = R.string.explain_repeat;
        return drillSetting;
    }

    public static DrillSetting createShotCount() {
        DrillSetting drillSetting = new DrillSetting();
        drillSetting.minValue = 0;
        drillSetting.maxValue = 30;
        drillSetting.value = shotCount;
        drillSetting.nameResId = R.string.shot_count;
        drillSetting.descriptionResId = R.string.explain_shots;
        return drillSetting;
    }

    public static void resetSettings(Drill drill) {
        // The current preset is overwritten with an empty object rather than removed, so the drill
        // and preset keys remain in the tree.
        saveSettings(drill, new JSONObject());
    }

    public static void saveSettings(Drill drill, JSONObject presetSettings) {
        String key = drill.drillId + "_" + AppSettings.getInstance().getGunType();
        JSONObject settings = getSettings();
        // When the drill has no entry yet, a new presets object is made, and the put below
        // attaches it to the tree.
        JSONObject presets = settings.optJSONObject(key);
        if (presets == null) {
            presets = new JSONObject();
        }
        try {
            presets.put(drill.getSavedPreset(), presetSettings);
            settings.put(key, presets);
            // The whole tree is written back on every save, not only the preset that changed.
            PrefsStore.putJsonObject("ALL_DRILL_SETTINGS", settings);
        } catch (JSONException e) {
            DebugLog.logError("Drill", "" + e, e);
        }
    }
}
