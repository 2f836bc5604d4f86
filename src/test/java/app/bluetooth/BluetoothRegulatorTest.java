/*
 * Exercises the sensor link against MantisSensor, a simulated device installed per test: scanning
 * and connecting from the Settings tab, the device information and mount written on connect, the
 * X11 Wi-Fi and admin-password screens, the hidden watch option, and the stream watchdog. Each
 * test advances the main looper by fixed amounts of fake time, and those waits have to cover the
 * app's own delays before the asserts run.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import app.camera.Screens;
import app.training.AppSettings;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.AdvancedSettingsActivity;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.WifiConnectActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The link to the sensor: finding and connecting, device information and mount, Wi-Fi set-up. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRegulatorTest {
  /**
   * Assigned by the tests that install a sensor.
   */
  private MantisSensor sensor;

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /** Settings tab -> Bluetooth -> Connect: the one sensor in range is found and connected. */
  @Test
  public void connectFromSettingsFindsAndConnectsTheSensor() {
    sensor = MantisSensor.install("X10");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onFinish();
    shadowOf(Looper.getMainLooper()).idle();
    Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings");
    settings.getView().findViewById(R.id.button_bluetooth).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The connect dialog is a child of the settings fragment, so it is looked up in that
    // fragment's child manager rather than the activity's.
    Fragment connect = settings.getChildFragmentManager().findFragmentByTag("connect_mantis");
    connect.getView().findViewById(R.id.button_connect).performClick();
    // Three seconds of looper time must cover both the scan and the connection.
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

    assertTrue(BluetoothRegulator.getInstance().isConnected());
    assertEquals("X10", MantisDevice.getCurrent().getName());
    assertTrue(sensor.isConnected());
    // A null lookup shows the connect dialog has removed itself once the link is up.
    assertNull(settings.getChildFragmentManager().findFragmentByTag("connect_mantis"));
  }

  /** On connecting the device information is read and the mount written; a new mount is written again. */
  @Test
  public void deviceInfoIsReadAndTheMountWritten() {
    sensor = MantisSensor.install("X10");
    sensor.connectApp();
    // These values are read from the simulated X10 during connectApp.
    assertEquals(4, MantisDevice.getCurrent().getGeneration());
    assertEquals("MX-48213", AppSettings.getInstance().getSerialNumber());
    assertEquals(73, MantisDevice.getSavedBattery());
    // held(key) gives the bytes the sensor holds under that key; its first byte is 0 before any
    // mount setting is changed.
    assertEquals(0, sensor.held("000D")[0]);

    AppSettings.getInstance().setBackwards(true);
    AppSettings.getInstance().setMountLocation(2);
    // After the two setting changes, 2 s of looper time lets the app write the mount again, and
    // the held byte changes from 0 to 5.
    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    assertEquals(5, sensor.held("000D")[0]);
  }

  /** Settings tab -> X11 Wi-Fi -> admin password, then the network settings are written and echoed and the admin password is changed (its reply is no sensor data). */
  @Test
  public void wifiSetupWritesTheNetworkToTheSensor() {
    sensor = MantisSensor.install("X11");
    sensor.perform(Motion.sway(20)); // moved about, so not calibrated: it goes on streaming
    sensor.connectApp();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onFinish();
    shadowOf(Looper.getMainLooper()).idle();
    Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings");
    settings.getView().findViewById(R.id.button_x11).performClick();
    // Robolectric records started activities without launching them, so the Wi-Fi screen is built
    // from the captured intent.
    Intent intent = shadowOf(main).getNextStartedActivity();
    WifiConnectActivity wifi = Robolectric.buildActivity(WifiConnectActivity.class, intent).setup().get();

    ((EditText) wifi.findViewById(R.id.input_admin_password)).setText("wrong");
    wifi.findViewById(R.id.button_admin_password).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    // A wrong admin password leaves the admin panel hidden.
    assertEquals(View.GONE, wifi.findViewById(R.id.view_admin).getVisibility());

    ((EditText) wifi.findViewById(R.id.input_admin_password)).setText("mantis");
    wifi.findViewById(R.id.button_admin_password).performClick();
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    // The right admin password shows the panel that holds the Wi-Fi and password fields.
    assertEquals(View.VISIBLE, wifi.findViewById(R.id.view_admin).getVisibility());

    ((EditText) wifi.findViewById(R.id.input_wifi_ssid)).setText("Range Net");
    ((EditText) wifi.findViewById(R.id.input_wifi_password)).setText("targets42");
    wifi.findViewById(R.id.button_submit_wifi).performClick();
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // The held bytes, read as UTF-8, must equal the SSID that was submitted.
    assertEquals("Range Net", new String(sensor.held("0012"), StandardCharsets.UTF_8));
    assertEquals(View.VISIBLE, wifi.findViewById(R.id.status_ssid).getVisibility());
    assertEquals(View.VISIBLE, wifi.findViewById(R.id.status_password).getVisibility());

    List<Integer> piped = new ArrayList<>(); // the lengths of what reaches the shot data pipe
    // The recording pipe is installed only after the Wi-Fi set-up, so it sees just what arrives
    // from the password change onward.
    ShotDataPipe.setInstance(new HPacketPipe() {
      @Override public void onBytes(byte[] raw) { piped.add(raw.length); }
    });
    ((EditText) wifi.findViewById(R.id.input_admin_change_password)).setText("newpass1");
    ((EditText) wifi.findViewById(R.id.input_admin_confirm_password)).setText("newpass1");
    wifi.findViewById(R.id.button_change_password).performClick();
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // The new password is checked twice: in the bytes the sensor holds and in the dialog text
    // shown afterwards.
    assertEquals("newpass1", new String(sensor.held("001C"), StandardCharsets.UTF_8));
    assertTrue(Screens.dialogText().contains("Password changed!"));
    assertEquals(Collections.singleton(148), new HashSet<>(piped)); // the X11's H packets only
  }

  /** The heart-rate watch is not offered (BLE watch scanning is switched off in this version). */
  @Test
  public void theWatchIsNotOffered() {
    AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
    View watch = advanced.findViewById(R.id.button_watch);
    // A GONE view can still be clicked from a test; the click must start no activity and show the
    // toast instead.
    assertEquals(View.GONE, watch.getVisibility());
    watch.performClick();
    assertNull(shadowOf(advanced).getNextStartedActivity());
    assertEquals("Feature not available on this verison of Android", ShadowToast.getTextOfLatestToast());
  }

  /** The stream's watchdog: packets lost for over 3 s end the link; a sensor switched off ends it too. */
  @Test
  public void aSilentOrSwitchedOffSensorIsDisconnected() {
    sensor = MantisSensor.install("X10");
    sensor.perform(Motion.sway(20));
    sensor.connectApp();
    assertTrue(sensor.isStreaming());
    sensor.dropPackets(150);
    // Dropping 150 packets, then running 7 s, goes past the 3 s allowed without packets and leaves
    // time for both sides to close the link.
    ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
    assertFalse(BluetoothRegulator.getInstance().isConnected());
    assertFalse(sensor.isConnected());

    // A fresh sensor checks the second path, where the link ends because the device was switched
    // off.
    MantisSensor other = MantisSensor.install("X10");
    other.connectApp();
    assertTrue(BluetoothRegulator.getInstance().isConnected());
    other.turnOff();
    // The disconnect is handled on the main looper, so the looper is idled before asserting.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(BluetoothRegulator.getInstance().isConnected());
  }
}
