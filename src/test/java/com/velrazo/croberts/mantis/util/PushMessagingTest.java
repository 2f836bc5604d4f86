/*
 * Covers how push messaging is wired and what a received push does. The first test reads the
 * manifest and expects only CloudMessaging to receive Firebase messaging events. It sets a token
 * before sign-in and expects it registered at sign-in, then has another user follow and replays
 * the recorded push so the follower shows up locally. The second test checks that launching the
 * main activity leaves the ADM token unset, so signing in sends nothing to register-ADM.
 */
package com.velrazo.croberts.mantis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import app.social.SocialManager;
import app.social.SocialUser;
import app.util.BuildFlags;
import backend.ServerRule;
import com.google.firebase.messaging.RemoteMessage;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messaging, Firebase (CloudMessaging) and Amazon (a stand-in that is unsupported). */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void tokenIsRegisteredAtSignInAndAFollowerPushReachesTheGroups() {
    // The query is limited to this app's own package, so services from other packages do not
    // count.
    List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
    assertEquals(1, services.size()); // Firebase's events go to CloudMessaging alone
    assertEquals(CloudMessaging.class.getName(), services.get(0).serviceInfo.name);
    CloudMessaging service = Robolectric.buildService(CloudMessaging.class).create().get();
    service.onNewToken("token-1");

    JSONObject kim = backend.signIn("kim");
    assertEquals("token-1", backend.server.received("register-GCM").get(0).optString("token"));

    backend.call(backend.user("sam"), "follow/", "followee_pk", kim.optInt("user_pk"));
    RemoteMessage.Builder push = new RemoteMessage.Builder("app@fcm.googleapis.com");
    // Copies every data entry of the first push recorded for this token into the message builder.
    for (Map.Entry<String, String> entry : backend.server.pushes("token-1").get(0).entrySet()) {
      push.addData(entry.getKey(), entry.getValue());
    }
    service.onMessageReceived(push.build());
    List<?> followers = SocialManager.getInstance().getFollowers();
    // The newest follower is expected last in the list, so the check reads the final entry.
    assertEquals("sam", ((SocialUser) followers.get(followers.size() - 1)).getUsername());
  }

  @Test
  public void amazonMessagingIsUnsupportedSoNoDeviceIdIsKept() {
    // Building the main activity is what sets the BuildFlags values checked below.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertTrue(BuildFlags.amazonBuild); // the library loads (the stand-in)...
    assertNull(BuildFlags.amazonToken); // ...but reports no ADM on the device
    backend.signIn("kim");
    assertTrue(backend.server.received("register-ADM").isEmpty()); // so no Amazon id is registered
  }
}
