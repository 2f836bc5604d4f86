/*
 * Checks how bows from two sources end up in BowArsenal: bow JSON kept under LOCAL_BOWS in
 * preferences, and the bow stamped on stored sessions. It also checks that the selected recurve
 * setup is read through ArcherySettings, and that this build's AppSettings is not the archery
 * defaults. bow builds a Bow from a JSON object holding type, make and model.
 */
package archery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.training.AppSettings;
import app.training.DatabaseHelper;
import app.training.Session;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bow setups, and the archery default settings that only an archery build uses. */
@RunWith(RobolectricTestRunner.class)
public class BowsAndSettingsTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static Bow bow(int type, String make, String model) throws JSONException {
    return Bow.fromJson(new JSONObject().put("type", type).put("make", make).put("model", model));
  }

  @Test
  public void localBowsAndBowsOfStoredSessionsMakeTheArsenal() throws JSONException {
    Bow recurve = bow(4, "Hoyt", "Formula"), compound = bow(5, "Mathews", "TRX");
    // The recurve is listed twice, and looking it up by its key still finds it.
    PrefsStore.putString("LOCAL_BOWS", new JSONArray().put(recurve.toJson()).put(recurve.toJson()).toString());
    // an archery session stamped with its bow as ArcherySession.applyDevice stamps it, then stored
    ArcherySession session = (ArcherySession) Session.forGunType(5);
    session.gunType = 5;
    // The session carries both the bow's legacy key and its full JSON, the way a stored archery
    // session does.
    session.bowId = compound.toLegacyKey();
    session.extras.put("bow", compound.toJson());
    session.saveLocally(DatabaseHelper.getInstance().getWritableDatabase());

    BowArsenal arsenal = BowArsenal.getInstance();
    assertEquals("Formula", arsenal.findByIdentity(recurve.getKey()).model);
    // The compound is known only from the stored session, so its session count is 1.
    assertEquals(1, arsenal.findByIdentity(compound.getKey()).sessionCount);
    // The session's display text includes the bow's make and model.
    assertTrue(Session.findById(session.sqlId).buildDisplayText().toString().contains("Mathews TRX"));

    AppSettings.getInstance().setGunType(4);
    // With gun type 4, ArcherySettings reads the selected setup from RECURVE_SELECTED_SETUP as a
    // legacy key.
    PrefsStore.putString("RECURVE_SELECTED_SETUP", recurve.toLegacyKey());
    assertEquals("Formula", ArcherySettings.getInstance().getSelectedSetup().model);
  }

  @Test
  public void thisReleaseBuildKeepsItsOwnDefaultsNotTheArcheryOnes() {
    AppSettings settings = AppSettings.getInstance();
    assertFalse(settings instanceof DefaultRoundSettings);
    // This build's settings are not DefaultRoundSettings, and the gun type is not 4.
    assertNotEquals(4, settings.getGunType());
  }
}
