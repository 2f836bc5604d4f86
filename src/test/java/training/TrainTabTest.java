/*
 * Robolectric tests of the overlays on the train page of a TrainScreen: the calibration modal with
 * its delayed help link and back button, and the packet-loss help panel and warning. Each test
 * builds the screen after setUp, drives a MantisSensor or the Calibrator, PacketLossMonitor and
 * DataController singletons, then advances the main looper by fixed amounts and checks visibility
 * through trainView.
 */
package training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bluetooth.Calibrator;
import app.bluetooth.PacketLossMonitor;
import app.core.DataController;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.TrainScreen;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;

/** The train page's overlays (calibration, packet loss, back). */
@RunWith(RobolectricTestRunner.class)
public class TrainTabTest {
  /**
   * Assigned by each test; trainView reads it, so calling trainView before a test sets it throws a
   * NullPointerException.
   */
  private TrainScreen screen;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  private View trainView(int id) {
    // Looks only inside the train page fragment's own view, so an id outside that page's layout
    // gives null here.
    return screen.trainPage().getView().findViewById(id);
  }

  @Test
  public void calibrationModalShowsItsHelpAfterEightSecondsAndHidesOnceCalibrated() {
    // The sensor is installed and its sway queued before connectApp and before the screen exists,
    // so calibration is already under way when the page first shows.
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.perform(Motion.sway(20)); // held still only after 20 s
    sensor.connectApp(); // from the settings tab's connect dialog
    screen = new TrainScreen(1);
    assertEquals(View.VISIBLE, trainView(R.id.calibrationModal).getVisibility());
    assertEquals(View.GONE, trainView(R.id.problems_calibrating).getVisibility());
    // After 8 s of looper time the sensor is still swaying, since it sways for 20 s, so the help
    // link is checked while calibration is still pending.
    ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
    assertEquals(View.VISIBLE, trainView(R.id.problems_calibrating).getVisibility());
    trainView(R.id.problems_calibrating).performClick();
    TrainScreen.idle();
    assertNotNull(screen.trainPage().getChildFragmentManager().findFragmentByTag("explain_calibration"));

    // Another 15 s brings the clock to 23 s in all, past the 20 s of swaying, and the test expects
    // the Calibrator to have finished by then.
    ShadowLooper.idleMainLooper(15000, TimeUnit.MILLISECONDS);
    assertTrue(Calibrator.getInstance().isCalibrated());
    assertEquals(View.GONE, trainView(R.id.calibrationModal).getVisibility());
  }

  @Test
  public void backOnTheCalibrationModalReturnsToTheDrillList() {
    screen = new TrainScreen(1);
    // The Calibrator is reset only after the screen is built, and the test then idles before
    // clicking the back button on the modal.
    Calibrator.getInstance().reset("test");
    TrainScreen.idle();
    trainView(R.id.back_button).performClick();
    TrainScreen.idle();
    assertEquals(0, screen.trainTab.tabHost.getCurrentTab());
  }

  @Test
  public void packetLossOffersHelpAndShowsWhileRecording() {
    screen = new TrainScreen(1);
    PacketLossMonitor monitor = PacketLossMonitor.getInstance();
    for (int i = 0; i < 120; i++) {
      monitor.recordByte(i);
    }
    // The second run takes 27 values, 120 through 198, after 120 consecutive ones.
    for (int i = 120; i < 200; i += 3) {
      monitor.recordByte(i); // two packets of three lost
    }
    TrainScreen.idle();
    assertEquals(View.VISIBLE, trainView(R.id.packet_help).getVisibility());
    trainView(R.id.packet_help).performClick();
    assertEquals(View.VISIBLE, trainView(R.id.packet_drop_help).getVisibility());
    trainView(R.id.button_done).performClick();
    // One second of looper time is given for the help panel to close after Done.
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    assertEquals(View.GONE, trainView(R.id.packet_drop_help).getVisibility());

    // Recording is switched on before the second run of gaps, so the packet_drop warning is
    // checked while recording.
    DataController.getInstance().recording = true;
    for (int i = 200; i < 400; i += 3) {
      // The mask keeps each value within 0..255, so the values wrap like a one-byte counter: 200
      // up to 254, then 1, 4, … up to 142.
      monitor.recordByte(i & 0xff);
    }
    TrainScreen.idle();
    assertTrue(trainView(R.id.packet_drop).getVisibility() == View.VISIBLE);
  }
}
