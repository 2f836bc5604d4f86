/*
 * Drives the hold analysis drill (id 64) from the train tab. page() walks from the drill's train
 * fragment through TracePagerFragment to HoldAnalysisFragment. The first test connects an X10,
 * starts recording, feeds a hold and lets the clock run until recording ends; it then checks the
 * trace size, the send-data prompt and the score shown after a pause and resume. The second test
 * presses Play with nothing recorded.
 */
package app.hold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.camera.IntroCourseFragment;
import app.camera.Screens;
import app.camera.TracePagerFragment;
import app.core.DataController;
import app.training.Drill;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The hold analysis page draws the live hold and scores its movement. */
@RunWith(RobolectricTestRunner.class)
public class HoldAnalysisFragmentTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    // Every data source the page's sounds use gets a default MediaInfo, so ShadowMediaPlayer does
    // not reject it as unknown.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /**
   * Makes two nested child lookups, from the train fragment to TracePagerFragment and then to
   * HoldAnalysisFragment.
   */
  private static HoldAnalysisFragment page(Fragment train) {
    return Screens.child(Screens.child(train, TracePagerFragment.class), HoldAnalysisFragment.class);
  }

  /** Train screen, hold analysis drill: the 10 s hold is traced live, then scored and offered for sending. */
  @Test
  public void theHoldIsTracedThenScored() {
    // The sensor is installed and connected before the activity is built, so the screen starts
    // with a connected X10.
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    IntroCourseFragment intro = (IntroCourseFragment) screen.get().getSupportFragmentManager().findFragmentByTag("train");
    intro.startDrill(Drill.getById(64));
    // Idling lets the fragments that startDrill posts attach, so page() can find them.
    shadowOf(Looper.getMainLooper()).idle();
    HoldAnalysisFragment page = page(intro.getChildFragmentManager().findFragmentByTag("train"));
    DataController.getInstance().start();
    sensor.perform(Motion.hold(30));
    // 18 seconds of clock go past the 10 s hold, so recording has to stop on its own before the
    // assertions.
    ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);

    assertFalse(DataController.getInstance().recording);
    // Expects about 4000 trace points; the delta of 100 accepts 3900 to 4100.
    assertEquals(4000, HoldAnalysisController.getInstance().trace.points.size(), 100);
    // At the end of a hold the send-data prompt is attached as a child fragment tagged
    // send_data_request.
    assertNotNull(page.getChildFragmentManager().findFragmentByTag("send_data_request"));

    // The score label is read only after a pause and resume cycle and an idle.
    screen.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    TextView score = page.getView().findViewById(R.id.label_score);
    // The score is parsed as a float and must fall within 5 of 100, that is 95 to 105.
    assertEquals(100, Float.parseFloat(score.getText().toString()), 5);
  }

  /** Train screen, hold analysis drill: Play before any hold is recorded stops again instead of stepping. */
  @Test
  public void playWithNoHoldYetStopsAgain() {
    // No sensor is installed here, unlike the first test, so no hold can have been recorded.
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    IntroCourseFragment intro = (IntroCourseFragment) screen.get().getSupportFragmentManager().findFragmentByTag("train");
    intro.startDrill(Drill.getById(64));
    shadowOf(Looper.getMainLooper()).idle();
    HoldAnalysisFragment page = page(intro.getChildFragmentManager().findFragmentByTag("train"));

    page.getView().findViewById(R.id.button_play).performClick();
    // One second of clock gives the Play handler time to run before the flag is read.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertFalse(page.playing);
  }
}
