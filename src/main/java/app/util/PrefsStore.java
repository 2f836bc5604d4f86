/*
 * Every getter and put looks the store up again through getPreferences, so nothing is cached and a
 * context set on DataController later is used from then on. edit() passes a missing store on as a
 * null editor, which each put checks before writing. The JSON helpers sit on getString and
 * putString2, so JSON saves are always committed.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.DataController;

/**
 * The app's default SharedPreferences, reached through the context DataController holds (the
 * same store that PreferenceManager.getDefaultSharedPreferences gives the receivers). putX saves
 * with apply(); putX2 saves with commit(), so the value is on disk when it returns. JSON values
 * are stored as their text. Without a context there is no store: getters give their defaults and
 * puts are dropped.
 */
public class PrefsStore {

    public static SharedPreferences getPreferences() {
        Context context = DataController.getInstance().context;
        // Before DataController has a context this returns null, which every caller here turns
        // into a default value or a dropped write.
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor edit() {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? null : prefs.edit();
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getPreferences();
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? defaultValue : prefs.getFloat(key, defaultValue);
    }

    /**
     * Null when nothing is stored under the key or the text is not a JSON object.
     */
    public static JSONObject getJsonObject(String key) {
        // A null default tells a missing key or missing store apart from stored text.
        String text = getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that fails to parse is logged and treated as absent; the stored text itself is
            // not removed.
            DebugLog.logError("PrefsStore", "Not a JSON object under " + key, e);
            return null;
        }
    }

    /**
     * Null when nothing is stored under the key or the text is not a JSON array.
     */
    public static JSONArray getJsonArray(String key) {
        String text = getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // For example ["a","b"] gives a two-element array, while {} stored under this key
            // fails to parse and gives null.
            return new JSONArray(text);
        } catch (JSONException e) {
            DebugLog.logError("PrefsStore", "Not a JSON array under " + key, e);
            return null;
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = edit();
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get in this process already sees the value.
        if (editor != null) editor.putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putFloat(key, value).apply();
    }

    public static void putString2(String key, String value) {
        SharedPreferences.Editor editor = edit();
        // commit() blocks the caller until the write finishes; its true or false result is
        // dropped.
        if (editor != null) editor.putString(key, value).commit();
    }

    public static void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putBoolean(key, value).commit();
    }

    public static void putInt2(String key, int value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putInt(key, value).commit();
    }

    public static void putLong2(String key, long value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putLong(key, value).commit();
    }

    public static void putFloat2(String key, float value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) editor.putFloat(key, value).commit();
    }

    public static void putJsonObject(String key, JSONObject value) {
        // A null value stores null, which SharedPreferences treats as removing the key, so
        // getJsonObject then returns null.
        putString2(key, value == null ? null : value.toString());
    }

    public static void putJsonArray(String key, JSONArray value) {
        // FeatureUnlocks.removeUnlockCode saves its filtered list through here, so a list emptied
        // of all codes is stored as [] rather than removed.
        putString2(key, value == null ? null : value.toString());
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = edit();
        // Removal is committed synchronously, like the putX2 saves.
        if (editor != null) editor.remove(key).commit();
    }
}
