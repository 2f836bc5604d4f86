/*
 * Tests the watch connection screen's start-up: which permissions it requests, what a refusal
 * shows, and that with permissions granted the loader stays visible through the scan window and is
 * then hidden. Permission results are fed back by calling onRequestPermissionsResult directly with
 * the request the shadow recorded.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The smartwatch screen. Its button in advanced settings stays hidden while BLE scanning
 * is unsupported (AdvancedSettingsActivityTest), so the screen is tried from behind that gate.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectActivityTest {
  @Before
  public void setUp() {
    // Resets before each test, so state left by earlier tests cannot affect permissions or the
    // scan.
    TestSupport.reset();
  }

  @Test
  public void asksForScanPermissionsAndExplainsARefusal() {
    WatchConnectActivity watch = Robolectric.buildActivity(WatchConnectActivity.class).setup().get();
    ShadowActivity.PermissionsRequest request = shadowOf(watch).getLastRequestedPermission();
    // Request code 10 is passed back unchanged in the simulated result, so the activity can match
    // the result to its request.
    assertEquals(10, request.requestCode);
    assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    // One denied entry per requested permission, matching the array length the callback receives.
    int[] refused = new int[request.requestedPermissions.length];
    Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    watch.onRequestPermissionsResult(10, request.requestedPermissions, refused);
    // A refusal is expected to show an explaining dialog rather than close the screen.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void withPermissionsTheLoaderShowsForTheScanWindow() {
    // With all three permissions granted before the build, the test expects scanning to start at
    // once with the loader visible.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    WatchConnectActivity watch = Robolectric.buildActivity(WatchConnectActivity.class).setup().get();
    View loader = watch.findViewById(R.id.loader_watch);
    assertEquals(View.VISIBLE, loader.getVisibility());
    // Advancing the main looper ten seconds runs the delayed tasks due in that time, which ends
    // the scan window; no devices were found, so the list stays empty.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals(View.GONE, loader.getVisibility());
    assertEquals(0, ((RecyclerView) watch.findViewById(R.id.watch_ble_device_list)).getAdapter().getItemCount());
  }
}
