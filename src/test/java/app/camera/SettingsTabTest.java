/*
 * Robolectric tests of the settings tab, each opening a fresh MainActivity and tapping its tab at
 * index 3. Tests click rows of the tab's RecyclerView option lists or its buttons, then check the
 * AppSettings singleton, the current DetectionAlgorithm, the BluetoothRegulator state or the next
 * activity recorded by the activity's shadow. A sensor model is installed and connected before the
 * tab opens when a test needs sensor details, and ServerRule supplies the backend for sign-in and
 * the web token.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bluetooth.BluetoothRegulator;
import app.detection.DetectionAlgorithm;
import app.training.AppSettings;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.MainScreen;
import com.velrazo.croberts.mantis.activities.AccountLibraryActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: gun type, ammunition, hand and mount, the sensor's details, account buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTabTest {
  /**
   * JUnit requires a rule field to be public; the rule gives each test a backend that signIn and
   * the web button talk to.
   */
  @Rule public ServerRule backend = new ServerRule();
  /**
   * Set by open, so each test must call open before it reads activity strings or started intents.
   */
  private MainActivity main;

  @Before
  public void setUp() {
    // Runs before each test because the assertions read process-wide singletons such as
    // AppSettings.getInstance(); without it a rifle or left hand chosen in one test could carry
    // into the next.
    TestSupport.reset();
  }

  /**
   * Builds the main screen, keeps it in main and taps the tab at index 3, returning that tab's
   * fragment.
   */
  private Fragment open() {
    main = Screens.main();
    return MainScreen.tapTab(main, 3);
  }

  /**
   * Clicks the row at the given adapter position, then idles the main looper so click handlers and
   * posted updates run before the caller asserts. The row must already have a laid-out view
   * holder; otherwise findViewHolderForAdapterPosition returns null and the click throws.
   */
  private static void option(Fragment settings, int listId, int position) {
    RecyclerView list = settings.getView().findViewById(listId);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  private static String text(Fragment settings, int id) {
    return ((TextView) settings.getView().findViewById(id)).getText().toString();
  }

  @Test
  public void gunTypeAmmunitionHandAndMountAreChosenHere() {
    Fragment settings = open();
    // Gun row 1 selects rifle, as the next assertion checks.
    option(settings, R.id.gun_settings, 1);
    assertTrue(AppSettings.getInstance().isRifle());
    // Ammunition row 0 switches the current detection algorithm to live fire.
    option(settings, R.id.ammo_settings, 0);
    assertTrue(DetectionAlgorithm.getCurrent().isLive());
    // Hand row 0 is left-handed, and the tab's hand label must follow the setting.
    option(settings, R.id.hand_settings, 0);
    assertFalse(AppSettings.getInstance().isRightHanded());
    assertEquals(main.getString(R.string.left_handed), text(settings, R.id.label_hand));
    option(settings, R.id.position_settings, 1);
    assertTrue(AppSettings.getInstance().isTopMount());

    // The feedback button starts a chooser whose wrapped intent carries the device report in its
    // text.
    settings.getView().findViewById(R.id.button_feedback).performClick();
    Intent feedback = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
    assertTrue(((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
        .contains(AppSettings.getInstance().buildDeviceReport()));
  }

  @Test
  public void connectedSensorShowsItsDetailsAndTheButtonDisconnectsIt() {
    // The sensor is connected before the tab opens, so the model, serial and disconnect label are
    // shown from the start.
    MantisSensor.install("X10").connectApp();
    Fragment settings = open();
    assertEquals(main.getString(R.string.model_settings, "X10"), text(settings, R.id.label_model));
    assertEquals(main.getString(R.string.serial_num, "MX-48213"), text(settings, R.id.label_serial_number));
    assertEquals(main.getString(R.string.disconnect_bluetooth), text(settings, R.id.bluetooth_text));

    settings.getView().findViewById(R.id.button_bluetooth).performClick();
    idle();
    assertFalse(BluetoothRegulator.getInstance().isConnected());
    assertEquals(main.getString(R.string.connect_bluetooth), text(settings, R.id.bluetooth_text));
    // Once disconnected, the model label is hidden.
    assertEquals(View.GONE, settings.getView().findViewById(R.id.label_model).getVisibility());
  }

  @Test
  public void desktopSensorPinsTheGunTypeAndTheMount() {
    // With a BBX sensor, picking pistol leaves the rifle setting in place, and mount row 2 selects
    // bottom mount.
    MantisSensor.install("BBX").connectApp();
    Fragment settings = open();
    option(settings, R.id.gun_settings, 0); // pistol: not for this sensor
    assertTrue(AppSettings.getInstance().isRifle());
    option(settings, R.id.position_settings, 2);
    assertTrue(AppSettings.getInstance().isBottomMount());
  }

  @Test
  public void guestIsOfferedSignUpButNoSyncProfileOrWebAccount() {
    // No signIn here, so the account is a guest and the profile and web buttons are hidden.
    Fragment settings = open();
    assertEquals(View.GONE, settings.getView().findViewById(R.id.button_edit_profile).getVisibility());
    assertEquals(View.GONE, settings.getView().findViewById(R.id.button_mantis_web).getVisibility());
    // For a guest, sync only shows a toast asking to sign in.
    settings.getView().findViewById(R.id.button_sync).performClick();
    assertEquals(main.getString(R.string.please_signin), ShadowToast.getTextOfLatestToast());
    settings.getView().findViewById(R.id.button_login).performClick();
    // the guest is a stored account, so the account list comes first (it offers sign-up)
    assertEquals(AccountLibraryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void webAccountOpensTheBrowserSignedInWithTheServersToken() {
    // Signs in through the ServerRule backend so the web button has a server token to put in the
    // URL.
    backend.signIn("riley");
    Fragment settings = open();
    settings.getView().findViewById(R.id.button_mantis_web).performClick();
    // Idles so the token request and the browser intent finish before the started activity is
    // read.
    idle();
    Intent web = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("portal.example", web.getData().getHost());
    // Only checks that a token is present, not its value.
    assertTrue(web.getData().getQueryParameter("token").length() > 0);
  }
}
