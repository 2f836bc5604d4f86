/*
 * Opens the sensor Wi-Fi and server setup screen from the settings tab with no sensor connected,
 * and checks its error dialogs. These are the disconnected notice, whose confirmation closes the
 * screen, and the checks on the device address and netmask fields.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sensor's Wi-Fi and server setup, its error paths. The settings tab shows its button
 * for a connected X11 only; the setup with the sensor stand-in is BluetoothRegulatorTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static WifiConnectActivity open() {
    // Reaches the screen through the settings tab's button, so it starts from the same intent a
    // tap would.
    return MainScreen.start(WifiConnectActivity.class, MainScreen.tapSetting(MainScreen.open(), R.id.button_x11));
  }

  @Test
  public void withoutASensorTheScreenSaysDisconnectedAndLeaves() {
    WifiConnectActivity wifi = open();
    // With no sensor connected, the first dialog is the disconnected message, and confirming it
    // finishes the screen.
    assertEquals(wifi.getString(R.string.disconnected), MainScreen.dialogText());
    MainScreen.confirmDialog();
    assertTrue(wifi.isFinishing());
  }

  @Test
  public void aDeviceAddressNeedsItsNetmaskAndMustBeValid() {
    WifiConnectActivity wifi = open();
    ((EditText) wifi.findViewById(R.id.input_wifi_ssid)).setText("Range");
    ((EditText) wifi.findViewById(R.id.input_wifi_password)).setText("secret");
    ((EditText) wifi.findViewById(R.id.input_mantis_ip)).setText("10.0.0.300");
    MainScreen.tap(wifi, R.id.button_submit_wifi);
    assertEquals("mantis ip and netmask both need to set a value", MainScreen.dialogText());
    ((EditText) wifi.findViewById(R.id.input_netmask)).setText("255.255.255.0");
    MainScreen.tap(wifi, R.id.button_submit_wifi);
    assertEquals("mantis ip is an invalid value", MainScreen.dialogText());
  }
}
