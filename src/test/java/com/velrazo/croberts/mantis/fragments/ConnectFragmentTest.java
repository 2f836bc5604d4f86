/*
 * Drives the connect dialog under Robolectric. Each test opens the main screen, taps the fourth
 * tab, presses its Bluetooth button and looks up the child fragment tagged "connect_mantis". It
 * then taps the dialog's buttons and checks toasts, permission requests, view visibility and
 * started activities. Timed steps such as the delayed permission request, the scan giving up and
 * the delivery of results are advanced on the main looper's virtual clock, not by real waits.
 * setUp clears shared state, including the static attempt counter, so every test counts failed
 * scans from zero.
 */
package com.velrazo.croberts.mantis.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.MainScreen;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import app.bluetooth.BluetoothRegulator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The connect-sensor dialog, from the settings tab's Bluetooth button. What works without
 * a sensor: Bluetooth off, missing permissions, a scan that finds nothing, a list of found sensors.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentTest {
  /**
   * Granted to the application in the scanning tests so the dialog starts a scan at once instead
   * of prompting; the set covers location plus the two Bluetooth runtime permissions.
   */
  private static final String[] SCAN_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

  private MainActivity main;

  @Before
  public void setUp() {
    TestSupport.reset();
    // The counter is static and outlives a single test in the same JVM; without zeroing it the
    // trouble link could already show after the first failed scan.
    ConnectFragment.connectAttempts = 0;
    // Bluetooth starts enabled, so only the test that turns it off sees the enable request.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    main = MainScreen.open();
  }

  /**
   * The idle step runs the fragment transaction the click posted, so the lookup sees the committed
   * dialog; the result is null if nothing was added under that tag.
   */
  private ConnectFragment openConnect() {
    Fragment settings = MainScreen.tapTab(main, 3);
    settings.getView().findViewById(R.id.button_bluetooth).performClick();
    MainScreen.idle();
    return (ConnectFragment) settings.getChildFragmentManager().findFragmentByTag("connect_mantis");
  }

  /**
   * Answers the latest runtime permission request with a denial for each requested permission and
   * routes it through the activity, as the system does after the user refuses; the array is sized
   * to the request so no entry is left at zero, which would read as granted.
   */
  private void refuseLastRequest() {
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    int[] refused = new int[request.requestedPermissions.length];
    Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
    MainScreen.idle();
  }

  /**
   * Clicks a view inside the dialog, then runs the posted main-looper work so the assertions see
   * the reaction.
   */
  private static void tap(ConnectFragment connect, int id) {
    connect.getView().findViewById(id).performClick();
    MainScreen.idle();
  }

  @Test
  public void withBluetoothOffItAsksAndTellsWhenRefused() {
    // With the adapter off, the connect press makes a request that refuseLastRequest can deny, and
    // the denial must end in the not-enabled toast.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    ConnectFragment connect = openConnect();
    tap(connect, R.id.button_connect);
    refuseLastRequest();
    assertEquals(main.getString(R.string.bluetooth_not_enabled), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void missingScanPermissionsAreAskedForAfterAMoment() {
    ConnectFragment connect = openConnect();
    tap(connect, R.id.button_connect);
    assertEquals(main.getString(R.string.turn_on_location_settings_alert), ShadowToast.getTextOfLatestToast());
    // Nothing has been requested yet: the toast comes first and the request only after a delay,
    // which the next line covers by moving the virtual clock 1.5 s ahead.
    assertNull(shadowOf(main).getLastRequestedPermission());
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    refuseLastRequest();
    // Denied scan permissions end in an alert dialog rather than a toast.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void aScanThatFindsNothingBringsBackTheConnectButton() {
    // With every permission granted the connect press starts a scan straight away, and since no
    // device answers, nothing ever reports back.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN_PERMISSIONS);
    ConnectFragment connect = openConnect();
    View connectButton = connect.getView().findViewById(R.id.button_connect);
    tap(connect, R.id.button_connect);
    assertEquals(View.INVISIBLE, connectButton.getVisibility());
    assertEquals(View.VISIBLE, connect.getView().findViewById(R.id.progress_connecting).getVisibility());
    // Twelve virtual seconds is enough, as the test expects, for the scan to give up, bring back
    // the connect button and show the failure toast.
    ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, connectButton.getVisibility());
    assertEquals(main.getString(R.string.mantis_failed_to_connect_alert), ShadowToast.getTextOfLatestToast());

    // from the third try on, the trouble link shows and leads to the connection help
    View trouble = connect.getView().findViewById(R.id.havingTroubleTextView);
    // The timed-out scan was the first attempt; this second one still leaves the link hidden and
    // the third shows it, counted through the static counter zeroed in setUp.
    tap(connect, R.id.button_connect);
    assertEquals(View.INVISIBLE, trouble.getVisibility());
    tap(connect, R.id.button_connect);
    assertEquals(View.VISIBLE, trouble.getVisibility());
    tap(connect, R.id.havingTroubleTextView);
    assertEquals("com.velrazo.croberts.mantis.activities.ConnectionDebugActivity",
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void foundSensorsAreListedAndSkipClosesTheListThenTheDialog() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN_PERMISSIONS);
    List<Intent> broadcasts = new ArrayList<>();
    // Collects every local broadcast with this action so the test can count how often the dialog
    // reports that it finished.
    LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        broadcasts.add(intent);
      }
    }, new IntentFilter("bluetoothDidConnect"));
    ConnectFragment connect = openConnect();
    tap(connect, R.id.button_connect);

    // two sensors answer the scan, as Android's scanner reports them
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The shadow scanner keeps the callbacks handed to it; the first one is the dialog's, and
    // results are fed into it directly.
    ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    String[] addresses = {"00:11:22:33:44:01", "00:11:22:33:44:02"};
    for (String address : addresses) {
      BluetoothDevice device = adapter.getRemoteDevice(address);
      // Each name ends in the last two characters of its address, so the first device gets the
      // suffix 01 and the two differ by name as well as by address.
      shadowOf(device).setName("mantisX-" + address.substring(15));
      // Callback type 1 is the all-matches type; the RSSI is -60, there is no scan record and the
      // timestamp is zero.
      callback.onScanResult(1, new ScanResult(device, null, -60, 0));
    }
    // Lets the posted work run so both results reach the device list.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // DeviceListFragment's list takes the id of its <fragment> tag
    View list = connect.getView().findViewById(R.id.deviceListFragment);
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());

    // The first skip only hides the list and brings back connect; the second closes the dialog and
    // sends exactly one completion broadcast.
    tap(connect, R.id.button_skip);
    assertEquals(View.GONE, list.getVisibility());
    assertEquals(View.VISIBLE, connect.getView().findViewById(R.id.button_connect).getVisibility());
    tap(connect, R.id.button_skip);
    assertEquals(1, broadcasts.size());
    // Either state counts as closed, since removal may still be under way when the assertion runs.
    assertTrue(connect.isRemoving() || !connect.isAdded());
  }

  @Test
  public void theOneSensorOfThisAppInRangeIsConnectedAndTheDialogCloses() {
    // Installs an X11 sensor through the test support classes; this test expects the dialog to
    // connect it without showing a list.
    MantisSensor sensor = MantisSensor.install("X11");
    ConnectFragment connect = openConnect();
    tap(connect, R.id.button_connect);
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    assertTrue(sensor.isConnected());
    assertTrue(BluetoothRegulator.getInstance().isConnected());
    // Connecting within three virtual seconds must also remove the dialog.
    assertTrue(!connect.isAdded());
  }

  @Test
  public void aSensorOfAnotherAppIsListedAndLeadsToThatAppInTheStore() {
    // An X8 sensor is expected to be listed instead of connected, because it belongs to the other
    // app.
    MantisSensor.install("X8");
    ConnectFragment connect = openConnect();
    tap(connect, R.id.button_connect);
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    RecyclerView list = connect.getView().findViewById(R.id.deviceListFragment);
    assertEquals(View.VISIBLE, list.getVisibility());
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    MainScreen.idle();
    // The text is formatted with three sport names in this order: archery, pistol and rifle, then
    // archery again.
    assertEquals(main.getString(R.string.wrong_app_description, main.getString(R.string.archery),
        main.getString(R.string.pistol_rifle), main.getString(R.string.archery)), MainScreen.dialogText());
    MainScreen.confirmDialog();
    // Confirming the dialog opens the store page of the archery package through a market intent.
    assertEquals("market://details?id=com.velrazo.croberts.mantis.archery",
        shadowOf(main).getNextStartedActivity().getDataString());
  }
}
