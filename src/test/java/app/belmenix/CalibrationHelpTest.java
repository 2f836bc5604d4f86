/*
 * Drives the train screen's calibration help from start to finish against a simulated sensor and a
 * test server. openHelp installs a swaying X10, starts the default drill through the train tab and
 * advances the clock until the "problems" link is shown, then clicks it to open
 * CalibrationIssueFragment. The first test checks the help text and the report header. The second
 * fills in the send-data form and inspects the JSON body that ServerRule recorded.
 */
package app.belmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.camera.IntroCourseFragment;
import app.training.Drill;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import app.bluetooth.Calibrator;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Calibration help on the train screen, and the data report it sends. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationHelpTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
    // The train screen plays sounds, and an empty MediaInfo for any source lets the shadow media
    // player prepare them.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /** The train screen with a sensor that never holds still: after 8 s "problems" opens the help. */
  private CalibrationIssueFragment openHelp() {
    MantisSensor sensor = MantisSensor.install("X10");
    // The sway keeps the sensor moving, so calibration never finishes and the help link is
    // eventually offered.
    sensor.perform(Motion.sway(30));
    sensor.connectApp();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    IntroCourseFragment intro = (IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train");
    intro.startDrill(Drill.createDefault());
    // Idling runs the pending fragment transactions, so the nested train fragment exists before it
    // is looked up by tag.
    shadowOf(Looper.getMainLooper()).idle();
    Fragment train = intro.getChildFragmentManager().findFragmentByTag("train");
    View problems = train.getView().findViewById(R.id.problems_calibrating);
    assertEquals(View.GONE, problems.getVisibility());
    // 9000 ms of looper time is one second past the 8 s threshold, which runs the delayed task
    // that shows the link.
    ShadowLooper.idleMainLooper(9000, TimeUnit.MILLISECONDS);
    assertEquals(View.VISIBLE, problems.getVisibility());
    problems.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The help dialog is a child of the train fragment, so it is found in that fragment's child
    // manager.
    return (CalibrationIssueFragment) train.getChildFragmentManager().findFragmentByTag("explain_calibration");
  }

  /** The help explains a software calibration failure and offers to report it. */
  @Test
  public void stalledCalibrationOpensTheHelp() {
    CalibrationIssueFragment help = openHelp();
    String text = ((TextView) help.getView().findViewById(R.id.label_result)).getText().toString();
    assertTrue(text.contains(help.getString(R.string.calibration_troubleshoot_software)));
    // The expected header includes its leading newline, so the comparison is exact, character for
    // character.
    assertEquals("\n# CALIBRATION Software Failed V2", help.reportData);
  }

  /** The report goes to the server with the e-mail, the status and the calibration log. */
  @Test
  public void theReportIsSentWithTheCalibrationLog() throws Exception {
    CalibrationIssueFragment help = openHelp();
    help.getView().findViewById(R.id.button_report_data).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    SendDataFragment send = (SendDataFragment) help.getChildFragmentManager().findFragmentByTag("send_data_request");
    ((TextView) send.getView().findViewById(R.id.input_email)).setText("ann@mail.test");
    ((TextView) send.getView().findViewById(R.id.input_notes)).setText("it never finishes");
    send.getView().findViewById(R.id.button_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // get(0) takes the first body posted to the report-data endpoint.
    JSONObject sent = backend.server.received("report-data/").get(0);
    assertEquals("ann@mail.test", sent.getString("email"));
    assertEquals("MantisX Calibration Data", sent.getString("subject_name"));
    // The notes typed into the form are expected in the message behind a "# " prefix, the same
    // prefix the data header carries.
    assertTrue(sent.getString("message").contains("# it never finishes"));
    assertTrue(sent.getString("data").contains("# CALIBRATION Software Failed V2"));
    // Only the first 40 characters of the calibration log are matched, which shows the log was
    // attached without comparing all of it; the log must be at least 40 characters long or
    // substring throws.
    assertTrue(sent.getString("data").contains(Calibrator.getInstance().getLogText().substring(0, 40)));
    // A successful send is also expected to leave a record that a submission was made recently.
    assertTrue(TroubleshootReport.hasRecentSubmission());
  }
}
