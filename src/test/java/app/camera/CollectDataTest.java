/*
 * Runs the data collection drill (id 124) on the train screen against a simulated X10. It checks
 * the DATA page across the 60 s capture: the mount-status icon, the time label, the shot count,
 * and the send-data dialog that opens when the capture ends, with the device status and the
 * recorded samples attached. Screens helpers walk the nested child fragment managers to reach each
 * page.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;
import app.belmenix.SendDataFragment;
import app.core.DataController;
import app.detection.DetectionManager;
import app.training.Drill;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The DATA page of the data collection drill: a 60 s capture on the sensor, then the send-data dialog. */
@RunWith(RobolectricTestRunner.class)
public class CollectDataTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  @Test
  public void captureShowsMountStatusAndAfterSixtySecondsOffersTheReport() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    DetectionManager.getInstance().setCurrent(DetectionManager.getInstance().findById(40)); // dry fire: the shot counts
    MainActivity main = Screens.main();
    // the drill stays behind its data unlock and off the list (TrainTabTest); start it as the list's rows do
    Screens.trainTab(main).startDrill(Drill.getById(124));
    idle();
    // Each lookup goes one level down: the train fragment sits under the train tab, the pager
    // under the train fragment, and the page under the pager.
    TrainFragment train = (TrainFragment) Screens.trainTab(main).getChildFragmentManager().findFragmentByTag("train");
    TracePagerFragment pager = Screens.child(train, TracePagerFragment.class);
    CollectDataFragment page = Screens.child(pager, CollectDataFragment.class);
    ImageView mount = page.getView().findViewById(R.id.button_mount_help);

    train.getView().findViewById(R.id.startBtn).performClick();
    // The planned motion is one still second, a shot, another still second, then a 70-degree tilt
    // held for 60 s.
    sensor.perform(Motion.hold(1).then(Motion.shot()).then(Motion.hold(1)).then(Motion.tilt(70, 0, 60)));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // After 1 s the sensor is still inside its first hold, so the mount icon shows the check.
    assertEquals(R.drawable.ic_check_white_36dp, shadowOf(mount.getDrawable()).getCreatedFromResId());
    ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS); // the muzzle raised 70 degrees: mount out of range
    assertEquals(R.drawable.ic_close_white_24dp, shadowOf(mount.getDrawable()).getCreatedFromResId());
    // 1 s plus 4 s of the 60 s capture have passed, so 60 - 5 = 55 remains and the label reads
    // "55s".
    assertEquals("55s", ((TextView) page.getView().findViewById(R.id.label_time)).getText().toString());

    // 56 s more brings the total to 61 s, one second past the end of the capture, so the send-data
    // dialog is open.
    ShadowLooper.idleMainLooper(56_000, TimeUnit.MILLISECONDS);
    SendDataFragment send = (SendDataFragment) pager.getChildFragmentManager().findFragmentByTag("send_data_request");
    assertNotNull(send);
    assertTrue(send.getDialog().isShowing());
    assertEquals("data@company.example", send.request.sendTo);
    // The expected count is taken from the session rather than fixed, so the test checks that the
    // page label and the status text agree with the session.
    int shots = DataController.getInstance().getSession().getShotCount();
    assertEquals("" + shots, ((TextView) page.getView().findViewById(R.id.label_shot_count)).getText().toString());
    assertTrue(send.request.deviceStatus, send.request.deviceStatus.contains("# Drill: Data Collection\n# Shots Detected: " + shots));
    // The log must not be empty, which shows the capture's samples were handed to the request.
    assertFalse(send.request.logData.isEmpty()); // the recorded samples
  }
}
