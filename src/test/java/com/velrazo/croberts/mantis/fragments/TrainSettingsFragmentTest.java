package com.velrazo.croberts.mantis.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** Job 21: the train screen's control panel. No sensor stand-in yet, so a drill is refused to start. */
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
    screen.tap(R.id.startBtn);
    assertFalse(controller.recording);
    assertEquals(screen.main.getString(R.string.connect_sensor_first), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, visibility(R.id.start_view));
  }

  @Test
  public void stopSavesTheShotsAndResetStartsOver() {
    controller.start(); // what the start button does once the gates pass
    TrainScreen.idle();
    assertEquals(View.VISIBLE, visibility(R.id.stopBtn));
    assertEquals(View.GONE, visibility(R.id.start_view));
    controller.onShotDetected(SessionData.shot(0.1f));

    screen.tap(R.id.stopBtn);
    assertFalse(controller.recording);
    int saved = controller.session.sqlId;
    assertNotNull(Session.findById(saved));
    assertEquals(View.VISIBLE, visibility(R.id.resetBtn));
    assertEquals(View.VISIBLE, visibility(R.id.button_notes));

    screen.tap(R.id.resetBtn);
    assertEquals(0, controller.session.getShotCount());
    assertEquals(View.VISIBLE, visibility(R.id.start_view));
    assertEquals(View.GONE, visibility(R.id.resetBtn));
    assertNotNull(Session.findById(saved)); // reset keeps the saved session
  }

  @Test
  public void handToggleSwapsTheHand() {
    boolean right = AppSettings.getInstance().isRightHanded();
    String label = ((TextView) screen.panelView(R.id.t_hand)).getText().toString();
    screen.tap(R.id.toggle_hand);
    assertEquals(!right, AppSettings.getInstance().isRightHanded());
    assertTrue(!label.equals(((TextView) screen.panelView(R.id.t_hand)).getText().toString()));
  }
}
