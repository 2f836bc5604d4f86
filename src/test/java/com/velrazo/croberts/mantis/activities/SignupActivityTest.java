/*
 * Drives the sign-in and sign-up screen against a ServerRule backend on the email, Google and
 * Facebook paths. Each test builds the activity, then fills fields or clicks a provider button.
 * Where an external sign-in activity was started, it feeds back a result, then idles the main
 * looper so the server callbacks run. Assertions read requests recorded by endpoint name, the
 * current Account, and whether the activity is finishing; dialogText pulls the message from the
 * latest dialog's text view.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import app.training.Account;
import backend.ServerRule;
import com.facebook.login.LoginManager;
import org.robolectric.shadows.ShadowDialog;
import signin.GoogleSignInHub;
import com.google.android.material.tabs.TabLayout;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up and sign-in on SignupActivity (e-mail, Google, Facebook), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
  /**
   * A fresh backend per test; the short-password test expects no create-user request recorded on
   * it.
   */
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static void type(SignupActivity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  @Test
  public void signUpCreatesTheAccountAndSelectsIt() {
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    TabLayout tabs = a.findViewById(R.id.sign_in_toggle_tab);
    // Tab 1 switches the form to sign-up; tests that select no tab submit in sign-in mode.
    tabs.getTabAt(1).select();
    type(a, R.id.input_email, "ann@mail.test");
    type(a, R.id.input_username, "ann");
    type(a, R.id.input_password, "secret1");
    type(a, R.id.input_password_confirm, "secret1");
    a.findViewById(R.id.button_submit).performClick();
    // Idle so the create-user response and the account switch run before the checks.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("ann", backend.server.received("create-user/").get(0).optString("username"));
    assertEquals("ann", Account.getCurrent().getUsername());
    // A user pk above zero is expected once the server's answer is applied.
    assertTrue(Account.getCurrent().getUserPk() > 0);
    assertTrue(a.isFinishing());
  }

  private static String dialogText() {
    // ShadowDialog sees any dialog type, and the message is read from the view with id text.
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
  }

  @Test
  public void aShortPasswordIsRefusedBeforeAnyRequest() {
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    ((TabLayout) a.findViewById(R.id.sign_in_toggle_tab)).getTabAt(1).select();
    type(a, R.id.input_email, "ann@mail.test");
    type(a, R.id.input_username, "ann");
    // The password is rejected locally, so the error dialog shows and no create-user request is
    // recorded.
    type(a, R.id.input_password, "abc");
    type(a, R.id.input_password_confirm, "abc");
    a.findViewById(R.id.button_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(a.getString(R.string.password_too_short), dialogText());
    assertTrue(backend.server.received("create-user/").isEmpty());
  }

  @Test
  public void signInRefusesAWrongPasswordThenSignsIn() {
    // Registers the account on the server only; the form then submits an email-style value in the
    // username field.
    backend.server.signUp("ann", "secret1");
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    type(a, R.id.input_username, "ann@mail.test");
    type(a, R.id.input_password, "wrong1");
    a.findViewById(R.id.button_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(a.getString(R.string.invalid_email_password), dialogText());
    // A refused sign-in leaves the guest account current, so the same form can be submitted again.
    assertTrue(Account.getCurrent().isGuest());

    // Only the password is retyped; the username field keeps its earlier value.
    type(a, R.id.input_password, "secret1");
    a.findViewById(R.id.button_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("ann", Account.getCurrent().getUsername());
    assertTrue(a.isFinishing());
  }

  @Test
  public void signsInWithGoogle() {
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    // the user taps the button inside Google's SignInButton
    ((android.view.ViewGroup) a.findViewById(R.id.button_google)).getChildAt(0).performClick();
    // The started intent is the one the result must be paired with in receiveResult.
    Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
    // GoogleSignInHub.result builds the returned data for the address; the username is expected to
    // be the part before the at sign.
    shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInHub.result("gail@mail.test"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("gail", Account.getCurrent().getUsername());
    assertTrue(a.isFinishing());
  }

  @Test
  public void signsInWithFacebookAndACancelChangesNothing() {
    SignupActivity a = Robolectric.buildActivity(SignupActivity.class).setup().get();
    a.findViewById(R.id.button_facebook).performClick();
    Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
    // A cancelled result with null data keeps the guest account and leaves the screen open.
    shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Account.getCurrent().isGuest());
    assertFalse(a.isFinishing());

    a.findViewById(R.id.button_facebook).performClick();
    login = shadowOf(a).getNextStartedActivityForResult().intent;
    // A successful result carries the access token and user id extras; the token is expected as
    // user_access_token in the login-with-facebook request.
    shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent()
        .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1").putExtra(LoginManager.EXTRA_USER_ID, "1001"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("fb-token-1", backend.server.received("login-with-facebook").get(0).optString("user_access_token"));
    assertFalse(Account.getCurrent().isGuest());
    assertTrue(a.isFinishing());
  }
}
