package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.FragmentTabHost;
import app.training.AppSettings;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import backend.ServerRule;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's gate and the four-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void guestIsSentToSignupOnceThenToMain() {
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
    // A guest's first launch goes to sign-up.
    Intent signup = shadowOf(launcher.get()).getNextStartedActivity();
    // The flag is set at once. It is what lets the next resume skip sign-up.
    assertTrue(PrefsStore.getBoolean("shown_login_prompt", false));
    // sign-up's layout inflates with the views its code looks up; "Skip for now" returns
    SignupActivity signupScreen = MainScreen.start(SignupActivity.class, signup);
    MainScreen.tap(signupScreen, R.id.button_skip);
    assertTrue(signupScreen.isFinishing());

    // back from sign-up: the launcher resumes and moves on
    launcher.pause().resume();
    // The second start is main, not sign-up again.
    Intent main = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(launcher.get().isFinishing());
  }

  @Test
  public void aGroupMessagePushOpensThatGroupsMessagesOnce() {
    // The prompt is marked as already shown, so the launcher gets past sign-up and acts on the
    // push.
    PrefsStore.putBoolean2("shown_login_prompt", true);
    Intent push = new Intent().putExtra("model", "groups").putExtra("method", "addMessage")
        .putExtra("message", "{\"group_pk\": 5, \"text\": \"range at 9\"}");
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, push).setup();
    Intent messages = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals("com.velrazo.croberts.mantis.activities.groups.GroupMessagesActivity",
        messages.getComponent().getClassName());
    // group_pk 5 from the message JSON is passed on as the int extra group_id.
    assertEquals(5, messages.getIntExtra("group_id", 0));
    // back from the messages, the same intent no longer opens them: the launcher moves on to main
    launcher.pause().resume();
    // The launcher still holds the same push intent, so it must remember the push was already
    // handled.
    assertEquals(MainActivity.class.getName(),
        shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void withoutBluetoothLeTheLauncherCloses() {
    // The package manager now reports no Bluetooth LE.
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
    // Only create() runs. The launcher must finish there, before later lifecycle steps.
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
    assertTrue(launcher.isFinishing());
    // Nothing is started, not even sign-up.
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test
  public void mainShowsFourTabsAndSwitchesThem() {
    MainActivity main = MainScreen.open();
    FragmentTabHost tabs = main.findViewById(R.id.tab_host);
    // train is the tab shown first.
    assertEquals("train", tabs.getCurrentTabTag());
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("train").getView());
    // the bottom bar switches tabs; each tab's layout inflates with the views its code looks up
    assertNotNull(MainScreen.tapTab(main, 1).getView().findViewById(R.id.history_list));
    // Tab index 3 carries the tag "settings".
    assertNotNull(MainScreen.tapTab(main, 3).getView().findViewById(R.id.ammo_settings));
    assertEquals("settings", tabs.getCurrentTabTag());
    // a guest has no groups: the groups tab sends to sign-up and the tab stays
    assertNull(MainScreen.tapTab(main, 2));
    assertEquals(SignupActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals("settings", tabs.getCurrentTabTag());
    // back from another tab returns to train
    main.onBackPressed();
    // The back press posts its tab change, so idle before reading the tag.
    MainScreen.idle();
    assertEquals("train", tabs.getCurrentTabTag());
  }

  @Test
  public void aDeepLinkOpensGroups() {
    // The light theme is set first, so the test can see groups turn it off and leaving them
    // restore it.
    AppSettings.getInstance().setLightTheme(true);
    Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/groups/1"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
    // The link's tab switch runs on the looper after setup.
    MainScreen.idle();
    assertEquals("groups", ((FragmentTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag());
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("groups").getView());
    // groups are always dark; leaving them brings the light theme back
    assertFalse(AppSettings.getInstance().isLightTheme());
    MainScreen.tapTab(main, 0);
    assertTrue(AppSettings.getInstance().isLightTheme());
  }
}
