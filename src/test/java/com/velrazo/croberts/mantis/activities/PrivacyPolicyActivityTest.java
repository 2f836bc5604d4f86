/*
 * Opens the privacy policy through the settings tab of the main screen with the MainScreen
 * helpers, taps accept, and checks that acceptance is stored and the screen closes.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertTrue;

import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy policy, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
  @Before
  public void setUp() {
    // Resets before each test, so state left by earlier tests cannot satisfy the acceptance check.
    TestSupport.reset();
  }

  @Test
  public void acceptingRecordsItAndCloses() {
    PrivacyPolicyActivity policy = MainScreen.start(PrivacyPolicyActivity.class,
        MainScreen.tapSetting(MainScreen.open(), R.id.button_privacy));
    MainScreen.tap(policy, R.id.accept_btn);
    // The default is false, so this passes only if the accept tap wrote true.
    assertTrue(PrefsStore.getBoolean("accepted_privacy_policy", false));
    assertTrue(policy.isFinishing());
  }
}
