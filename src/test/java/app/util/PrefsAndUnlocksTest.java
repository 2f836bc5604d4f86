/*
 * Checks that PrefsStore writes values into the app's default shared preferences and reads them
 * back, and that FeatureUnlocks, which keeps its code list in those same preferences, grants
 * nothing. Each test first attaches AppContext, which gives PrefsStore a context, and resets it
 * afterwards. Both writer families (put and put2) feed the same plain getters. JSON values are
 * kept as their string text. Once the context is cleared, reads fall back to the caller's default.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.DataController;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndUnlocksTest {

    @Before
    public void setUp() {
        AppContext.attach();
    }

    @After
    public void tearDown() {
        AppContext.reset();
    }

    @Test
    public void valuesRoundTripThroughTheDefaultPreferences() throws Exception {
        PrefsStore.putString("name", "alpha");
        // The numbered writers store under the same keys as the plain ones, because the plain
        // getters find these values.
        PrefsStore.putString2("name2", "beta");
        PrefsStore.putBoolean2("flag", true);
        PrefsStore.putInt("count", 7);
        PrefsStore.putLong2("stamp", 1234567890123L);
        PrefsStore.putFloat2("ratio", 0.25f);
        PrefsStore.putJsonObject("obj", new JSONObject().put("a", 1));
        PrefsStore.putJsonArray("arr", new JSONArray().put(3).put(4));

        assertEquals("alpha", PrefsStore.getString("name", null));
        assertEquals("beta", PrefsStore.getString("name2", null));
        assertTrue(PrefsStore.getBoolean("flag", false));
        assertEquals(7, PrefsStore.getInt("count", 0));
        assertEquals(1234567890123L, PrefsStore.getLong("stamp", 0));
        // A delta of zero is enough here because 0.25 is exactly representable as a float.
        assertEquals(0.25f, PrefsStore.getFloat("ratio", 0f), 0f);
        assertEquals(1, PrefsStore.getJsonObject("obj").getInt("a"));
        assertEquals(4, PrefsStore.getJsonArray("arr").getInt(1));

        // The receivers read the same store through PreferenceManager.
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("alpha", defaults.getString("name", null));
        // The array is stored as its compact JSON text, so any plain string reader of the defaults
        // sees "[3,4]".
        assertEquals("[3,4]", defaults.getString("arr", null));

        PrefsStore.remove("name");
        // After remove, the getter returns the supplied default ("none") instead of the old
        // "alpha".
        assertEquals("none", PrefsStore.getString("name", "none"));
    }

    @Test
    public void missingOrBrokenJsonGivesNull() {
        assertNull(PrefsStore.getJsonObject("nothing"));
        // The value is stored as a plain string, and neither JSON getter can parse it, so both
        // give null instead of throwing.
        PrefsStore.putString2("broken", "{not json");
        assertNull(PrefsStore.getJsonObject("broken"));
        assertNull(PrefsStore.getJsonArray("broken"));
    }

    @Test
    public void withoutAContextGettersGiveTheirDefaults() {
        // With no context, getPreferences gives null and the write has nowhere to go, so the read
        // returns its default of 5 and not 3.
        DataController.getInstance().context = null;
        assertNull(PrefsStore.getPreferences());
        PrefsStore.putInt2("count", 3);
        assertEquals(5, PrefsStore.getInt("count", 5));
    }

    @Test
    public void featureUnlocksRefusesCodesAndUnlocksNothing() {
        // The empty string is checked along with each named code, and each one is refused.
        for (String code : new String[] {"", "beta", "data", "recoil", "distance", "skip", "test"}) {
            assertFalse(code, FeatureUnlocks.tryUnlock(code));
        }
        assertEquals(0, FeatureUnlocks.getUnlockCodes().length());

        // A list of codes in the preferences is shown and removable, but grants nothing.
        PrefsStore.putJsonArray("unlock_codes", new JSONArray().put("recoil").put("data"));
        assertEquals(2, FeatureUnlocks.getUnlockCodes().length());
        assertFalse(FeatureUnlocks.hasUnlockCode("recoil"));
        assertFalse(FeatureUnlocks.isUnlocked("distance"));
        assertFalse(FeatureUnlocks.hasFullAccess());
        assertFalse(FeatureUnlocks.hasPartialAccess());
        assertFalse(FeatureUnlocks.isBeta());
        assertFalse(FeatureUnlocks.isExternal());
        assertFalse(FeatureUnlocks.isData());
        assertFalse(FeatureUnlocks.isSkip());

        // Removing "data" keeps the remaining entry, so "recoil" moves to index 0.
        FeatureUnlocks.removeUnlockCode("data");
        JSONArray left = FeatureUnlocks.getUnlockCodes();
        assertEquals(1, left.length());
        assertEquals("recoil", left.optString(0));
    }
}
