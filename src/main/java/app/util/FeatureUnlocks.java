package app.util;

import org.json.JSONArray;

/**
 * Feature unlock codes typed on the advanced settings screen. The check of a code is not part
 * of this source, so no code is accepted and nothing is unlocked: every access check below stays
 * false. The list of codes that the screen shows and removes is kept in preferences.
 */
public class FeatureUnlocks {

    private static final String CODES_KEY = "unlock_codes";

    /**
     * Accepts no code; the list of codes is left as it is.
     */
    public static boolean tryUnlock(String code) {
        // The code is neither checked nor stored.
        return false;
    }

    public static JSONArray getUnlockCodes() {
        JSONArray codes = PrefsStore.getJsonArray(CODES_KEY);
        // A missing or unreadable list reads as empty, so callers always get an array.
        return codes != null ? codes : new JSONArray();
    }

    public static void removeUnlockCode(String code) {
        JSONArray codes = getUnlockCodes();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            // optString gives "" for entries that are not strings. Every equal entry is dropped,
            // duplicates included: removing "A" from [A, B, A] leaves [B].
            if (!codes.optString(i).equals(code)) {
                kept.put(codes.opt(i));
            }
        }
        // Written back with commit even when nothing matched.
        PrefsStore.putJsonArray(CODES_KEY, kept);
    }

    public static boolean hasUnlockCode(String code) {
        return false;
    }

    public static boolean isUnlocked(String feature) {
        return false;
    }

    public static boolean hasFullAccess() {
        return false;
    }

    public static boolean hasPartialAccess() {
        return false;
    }

    public static boolean isBeta() {
        return false;
    }

    public static boolean isExternal() {
        return false;
    }

    public static boolean isData() {
        return false;
    }

    public static boolean isSkip() {
        return false;
    }
}
