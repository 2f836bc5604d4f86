/*
 * Checks that subusers are switched off on the client and that deleting one still clears it on the
 * server. A session tagged with a subuser name is synced to the server first. Adding and selecting
 * that subuser then has no effect locally, and deleting it sends remove-subuser, after which the
 * account's profile lists no sessions.
 */
package subuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Subusers (the feature is switched off) and removing one from the account. */
@RunWith(RobolectricTestRunner.class)
public class SubuserManagerTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void staysOffAndADeletedSubuserIsRemovedOnTheServer() throws Exception {
    JSONObject ann = backend.signIn("ann");
    JSONObject session = new JSONObject().put("stamp", "k1").put("average_score", 70).put("fire_type", 1)
        .put("gun_type", 1).put("shot_count", 5).put("subuser", "Kid");
    // The session is posted straight to the server, so only the server holds the subuser's
    // session.
    backend.server.call(ann, "magic-sync/", new JSONObject().put("sessions", new JSONArray().put(session)));

    SubuserManager manager = SubuserManager.getInstance();
    Subuser kid = new Subuser();
    kid.setName("Kid");
    // A null from addSubuser, and a null current subuser after selecting, show the manager refuses
    // both.
    assertNull(manager.addSubuser(RuntimeEnvironment.getApplication(), kid));
    manager.setCurrentSubuser(kid);
    assertNull(manager.getCurrentSubuser());
    assertTrue(manager.queryAccountSubusers().isEmpty());

    // delete runs on an object the manager never stored; idling lets its remove call reach the
    // server.
    kid.delete();
    Ui.idle();
    assertEquals("Kid", backend.server.received("remove-subuser").get(0).optString("name"));
    JSONObject me = backend.call(ann, "get-other-user-profile", "requested_user_pk", ann.optInt("user_pk"));
    // Zero sessions: the server dropped the session tagged with the deleted subuser's name.
    assertEquals(0, me.optJSONObject("user").optJSONArray("sessions").length());
  }
}
