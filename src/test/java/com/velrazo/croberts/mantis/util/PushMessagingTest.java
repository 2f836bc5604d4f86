package com.velrazo.croberts.mantis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import app.social.SocialManager;
import app.social.SocialUser;
import app.util.BuildFlags;
import com.google.firebase.messaging.RemoteMessage;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 31: push messaging, Firebase (CloudMessaging) and Amazon (a stand-in that is unsupported). */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  @Test
  public void firebaseEventsReachCloudMessagingWhichKeepsTheToken() {
    List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
    assertEquals(1, services.size());
    assertEquals(CloudMessaging.class.getName(), services.get(0).serviceInfo.name);

    CloudMessaging service = Robolectric.buildService(CloudMessaging.class).create().get();
    service.onNewToken("token-1");
    assertEquals("token-1", FirebaseInstanceIdService.getStoredToken());
  }

  @Test
  public void groupPushIsHandedToTheGroups() {
    CloudMessaging service = Robolectric.buildService(CloudMessaging.class).create().get();
    service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
        .addData("model", "groups")
        .addData("method", "addFollowerRequest")
        .addData("user", "{\"id\": 7, \"username\": \"kim\"}")
        .build());
    List<?> requests = SocialManager.getInstance().getFollowRequests();
    assertEquals("kim", ((SocialUser) requests.get(requests.size() - 1)).getUsername());
  }

  @Test
  public void amazonMessagingIsUnsupportedSoNoDeviceIdIsKept() {
    Robolectric.buildActivity(MainActivity.class).setup();
    assertTrue(BuildFlags.amazonBuild); // the library loads (the stand-in)...
    assertNull(BuildFlags.amazonToken); // ...but reports no ADM on the device, so nothing registers
  }
}
