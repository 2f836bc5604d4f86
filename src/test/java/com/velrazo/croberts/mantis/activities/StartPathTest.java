package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.FragmentTabHost;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2 of the start: the launcher's gate and the four-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void guestIsSentToSignupOnceThenToMain() {
    ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
    Intent signup = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
    assertTrue(PrefsStore.getBoolean("shown_login_prompt", false));

    // back from sign-up: the launcher resumes and moves on
    launcher.pause().resume();
    Intent main = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(launcher.get().isFinishing());
  }

  @Test
  public void withoutBluetoothLeTheLauncherCloses() {
    shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, false);
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
    assertTrue(launcher.isFinishing());
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test
  public void mainShowsFourTabsAndSwitchesThem() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    FragmentTabHost tabs = main.findViewById(R.id.tab_host);
    assertEquals("train", tabs.getCurrentTabTag());
    main.onGroupsSelected();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("groups", tabs.getCurrentTabTag());
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("groups"));
  }
}
