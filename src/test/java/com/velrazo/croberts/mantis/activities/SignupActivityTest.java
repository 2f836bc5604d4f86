package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import app.training.Account;
import backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: sign-up and sign-in on SignupActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
  private BackendServer server;

  @Before
  public void setUp() {
    TestSupport.reset();
    server = BackendServer.start();
    System.setProperty("mantis.api.url", server.url());
    System.setProperty("mantis.api.sync", "true");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void type(SignupActivity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  @Test
  public void signUpCreatesTheAccountAndSelectsIt() {
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    TabLayout tabs = a.findViewById(R.id.sign_in_toggle_tab);
    tabs.getTabAt(1).select();
    type(a, R.id.input_email, "ann@mail.test");
    type(a, R.id.input_username, "ann");
    type(a, R.id.input_password, "secret1");
    type(a, R.id.input_password_confirm, "secret1");
    a.findViewById(R.id.button_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("ann", server.received("create-user/").get(0).optString("username"));
    assertEquals("ann", Account.getCurrent().getUsername());
    assertTrue(Account.getCurrent().getUserPk() > 0);
    assertTrue(a.isFinishing());
  }
}
