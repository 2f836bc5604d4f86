/*
 * Checks that background message polling turns messages sent by another group member into the
 * group's message count and the stored last message id. A ServerRule fake backend supplies the
 * users and answers the calls. One user creates an open group and a second user joins it. The
 * first user is then selected in the app and the groups tab is opened, which starts the polling.
 * Main-looper time is advanced so the polls run.
 */
package app.social;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The social state kept in the background: message polling and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void pollsNewMessagesIntoTheUnreadCount() {
    JSONObject ann = backend.user("ann");
    JSONObject bob = backend.user("bob");
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.call(bob, "join-group/", "group_pk", pk);
    backend.select(ann);
    Ui.openGroupsTab();
    int first = backend.call(bob, "send-message", "group_pk", pk, "text", "hello").optJSONObject("message").optInt("pk");

    // The test expects one poll within ten seconds of looper time. After it, the group holds one
    // message and the stored last id is that message's pk.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    Group group = SocialManager.getInstance().findGroup(pk);
    assertEquals(1, group.getMessageCount());
    assertEquals(first, GroupMessage.loadLastMessageId());

    backend.call(bob, "send-message", "group_pk", pk, "text", "anyone at the range?");
    backend.call(bob, "send-message", "group_pk", pk, "text", "10 am");
    // Sixty more seconds let polling fetch both later messages, taking the count from 1 to 3.
    ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    assertEquals(3, group.getMessageCount());
    assertEquals(first + 1, backend.server.received("ping-messages").get(1).optInt("last_id"));
  }
}
