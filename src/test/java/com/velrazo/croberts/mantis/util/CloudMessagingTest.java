/*
 * Tests the messaging service's two jobs: sending its token to the server and handling a group
 * push. The token is set on the service before anyone is selected, and the register call is
 * checked only after a user is selected. A message from another member produces a push recorded
 * for that token, which is copied into a RemoteMessage and handed to the service. A second test
 * checks that resetting the account sends the token to unregister-GCM.
 */
package com.velrazo.croberts.mantis.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import app.social.SocialManager;
import app.training.AccountLibrary;
import backend.ServerRule;
import backend.Ui;
import com.google.firebase.messaging.RemoteMessage;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FCM token registration and a group push received through CloudMessaging. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void registersTheTokenAndCountsAPushedMessage() {
    JSONObject ann = backend.user("ann");
    JSONObject bob = backend.user("bob");
    // The first user creates the group and the second joins it, so the second user's message
    // reaches the first user's token.
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.call(bob, "join-group/", "group_pk", pk);
    CloudMessaging service = Robolectric.buildService(CloudMessaging.class).create().get();
    service.onNewToken("token-ann");
    backend.select(ann);
    assertEquals("token-ann", backend.server.received("register-GCM").get(0).optString("token"));

    backend.call(bob, "send-message", "group_pk", pk, "text", "hello");
    List<Map<String, String>> pushes = backend.server.pushes("token-ann");
    assertEquals(1, pushes.size());
    Bundle data = new Bundle();
    // Each data entry is copied as a string into the Bundle that the RemoteMessage is built from.
    for (Map.Entry<String, String> e : pushes.get(0).entrySet()) data.putString(e.getKey(), e.getValue());
    service.onMessageReceived(new RemoteMessage(data));
    Ui.idle();

    // One counted message shows the push was applied to the local group.
    assertEquals(1, SocialManager.getInstance().findGroup(pk).getMessageCount());
  }

  @Test
  public void signingOutUnregistersTheToken() {
    Robolectric.buildService(CloudMessaging.class).create().get().onNewToken("token-ann");
    backend.signIn("ann");
    // Resetting the account library is the sign-out path here; idling lets the unregister call go
    // out.
    AccountLibrary.getInstance().reset();
    Ui.idle();

    assertEquals("token-ann", backend.server.received("unregister-GCM").get(0).optString("token"));
  }
}
