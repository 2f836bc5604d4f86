/*
 * Checks three kinds of state that must survive an app restart, which TestSupport.reset()
 * simulates: a signed-in account and the sessions it owns, the app settings and the support report
 * built from them, and the firearm chosen in the arsenal. Each test sets the state through the
 * calls the screens make, resets, and then reads it back from fresh singletons.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account library, the app settings with their report, the arsenal. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndSettingsTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  @Test
  public void signedInAccountOwnsItsSessionsUntilRemoved() throws Exception {
    // A fresh start has only the guest account, and it is current.
    assertTrue(Account.getCurrent().isGuest());
    JSONObject login = new JSONObject().put("user_pk", 42).put("username", "ann")
        .put("user_secret_key", "s3");
    AccountLibrary library = AccountLibrary.getInstance();
    // The login JSON carries user pk 42, which later tags the recorded session's userPk.
    Account ann = library.addAccountFromJson(login); // SignupActivity.onLoginSuccess
    library.selectAccount(ann);
    Session annsSession = TrainingFixtures.recordOpenTraining(0f);

    TestSupport.reset(); // the app starts again
    assertEquals("ann", Account.getCurrent().getUsername());
    // Two accounts: the guest plus the one added from the login.
    assertEquals(2, AccountLibrary.getInstance().getAccounts().size());
    assertEquals(42, Session.findById(annsSession.sqlId).userPk);

    AccountLibrary.getInstance().removeAccount(Account.getCurrent()); // AccountLibraryActivity
    assertTrue(Account.getCurrent().isGuest());
    assertEquals(1, AccountLibrary.getInstance().getAccounts().size());
    // Removing the current account makes the guest current again and deletes that account's
    // sessions.
    assertNull(Session.findById(annsSession.sqlId));
  }

  @Test
  public void settingsSurviveARestartAndShowInTheReport() {
    AppSettings settings = AppSettings.getInstance(); // SettingsFragment's controls
    // Gun type 1 reads back as rifle after the restart. Audio feedback mode 1 with threshold 80
    // shows in the report as Chime 80.
    settings.setGunType(1);
    settings.setRightHanded(false);
    settings.setAudioFeedbackMode(1);
    settings.setChimeThreshold(80);
    settings.setBeepDelay(4);

    TestSupport.reset();
    settings = AppSettings.getInstance();
    assertTrue(settings.isRifle());
    assertFalse(settings.isRightHanded());
    assertEquals(4, settings.getBeepDelay());
    String report = settings.buildSettingsReport(); // SettingsFragment's support report
    assertTrue(report.contains("Hand: Left"));
    assertTrue(report.contains("# Audio Feedback: Chime 80"));
    // A beep delay of 4 shows in the report as the range 4-7.
    assertTrue(report.contains("# Buzzer Delay: 4-7"));
  }

  @Test
  public void firearmPickedFromTheArsenalGoesWithTheNextSession() {
    assertTrue(Firearm.searchMakes("glo").contains("Glock")); // ArsenalMakeActivity's search
    // The first firearm matching the make and model is taken, marked as in the arsenal, and saved.
    Firearm glock = (Firearm) Firearm.loadByMakeAndModel("Glock", "19").get(0);
    glock.arsenal = true; // ArsenalCaliberActivity.onFirearmSelected
    glock.updateArsenal();
    AppSettings.getInstance().setSelectedFirearm(glock);

    Session session = TrainingFixtures.recordOpenTraining(0f);
    // The new session records the selected firearm, and the selection itself outlives the reset.
    assertEquals("19", Session.findById(session.sqlId).getFirearm().model);
    TestSupport.reset();
    assertEquals(glock.id, AppSettings.getInstance().getSelectedFirearm().id);
  }
}
