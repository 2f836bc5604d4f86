package com.velrazo.croberts.mantis.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.velrazo.croberts.mantis.activities.ArsenalMakeActivity;
import android.widget.TextView;
import app.core.DataController;
import app.training.AppSettings;
import app.training.Session;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.TrainScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;
import app.detection.DetectionManager;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;

/** The train screen's control panel, with the sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrainSettingsFragmentTest {
  private TrainScreen screen;
  private DataController controller;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    screen = new TrainScreen(1); // Ten Shot Drill
    controller = DataController.getInstance();
  }

  private int visibility(int id) {
    return screen.panelView(id).getVisibility();
  }

  @Test
  public void startWithoutAConnectedSensorAsksToConnectOne() {
    assertEquals("Ten Shot Drill", ((TextView) screen.panelView(R.id.title)).getText().toString());
    assertEquals(View.VISIBLE, visibility(R.id.start_view));
    // With no sensor installed, Start shows a toast and the start view stays up.
    screen.tap(R.id.startBtn);
    assertFalse(controller.recording);
    assertEquals(screen.main.getString(R.string.connect_sensor_first), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, visibility(R.id.start_view));
  }

  @Test
  public void calibratedSensorStartsTheDrillStopSavesItAndResetStartsOver() {
    // Installs a sensor named X10; connectApp runs the whole connect and calibration.
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp(); // scan, connect, calibrate on a steady hold
    DetectionManager.getInstance().setCurrent(DetectionManager.getInstance().findById(40)); // a detector without a model
    screen.tap(R.id.startBtn);
    assertTrue(controller.recording);
    assertEquals(View.VISIBLE, visibility(R.id.stopBtn));
    assertEquals(View.GONE, visibility(R.id.start_view));
    // A one-unit hold, then a shot; two simulated seconds let the shot be detected before Stop.
    sensor.perform(Motion.hold(1).then(Motion.shot()));
    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

    screen.tap(R.id.stopBtn);
    assertFalse(controller.recording);
    // Stop saves the session under its sqlId.
    Session saved = Session.findById(controller.session.sqlId);
    assertEquals(1, saved.getShotCount());
    assertEquals(View.VISIBLE, visibility(R.id.resetBtn));
    assertEquals(View.VISIBLE, visibility(R.id.button_notes));

    screen.tap(R.id.resetBtn);
    // Reset empties the live session but leaves the stored one in place.
    assertEquals(0, controller.session.getShotCount());
    assertEquals(View.VISIBLE, visibility(R.id.start_view));
    assertEquals(View.GONE, visibility(R.id.resetBtn));
    assertNotNull(Session.findById(saved.sqlId)); // reset keeps the saved session
  }

  @Test
  public void unsteadySensorIsNotStartedBeforeItIsCalibrated() {
    MantisSensor sensor = MantisSensor.install("X10");
    // The sway comes before connecting, so calibration sees no steady hold and Start asks to
    // calibrate instead.
    sensor.perform(Motion.sway(10));
    sensor.connectApp();
    screen.tap(R.id.startBtn);
    assertFalse(controller.recording);
    assertEquals(screen.main.getString(R.string.calibrate_command),
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString());
  }

  @Test
  public void handToggleSwapsTheHandAndFirearmOpensTheArsenal() {
    // Reads the current hand, so the toggle is checked whichever hand is stored.
    boolean right = AppSettings.getInstance().isRightHanded();
    String label = ((TextView) screen.panelView(R.id.t_hand)).getText().toString();
    screen.tap(R.id.toggle_hand);
    assertEquals(!right, AppSettings.getInstance().isRightHanded());
    assertTrue(!label.equals(((TextView) screen.panelView(R.id.t_hand)).getText().toString()));

    screen.tap(R.id.t_firearm);
    // The firearm label opens ArsenalMakeActivity.
    assertEquals(ArsenalMakeActivity.class.getName(),
        shadowOf(screen.main).getNextStartedActivity().getComponent().getClassName());
  }
}
