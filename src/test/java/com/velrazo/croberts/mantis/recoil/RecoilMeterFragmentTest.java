/*
 * Checks the recoil meter page of the train screen with a signed-in user, a live-fire algorithm
 * served by the backend, and a simulated X10 sensor. The main activity starts drill 35 from its
 * intro fragment, and the recoil page is found two fragments down under the train child. A hold
 * followed by a recoil is then played on the sensor. The test compares the session's single shot
 * with the muzzle rise label, then switches metrics to check the average title.
 */
package com.velrazo.croberts.mantis.recoil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.camera.IntroCourseFragment;
import app.camera.Screens;
import app.camera.TracePagerFragment;
import app.core.DataController;
import app.training.Drill;
import app.training.ShotRecord;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The recoil meter page: a live round's recoil measured and shown. */
@RunWith(RobolectricTestRunner.class)
public class RecoilMeterFragmentTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static RecoilMeterFragment page(Fragment train) {
    // Finds the RecoilMeterFragment inside the TracePagerFragment inside the given train fragment.
    return Screens.child(Screens.child(train, TracePagerFragment.class), RecoilMeterFragment.class);
  }

  /**
   * Train screen, recoil meter, with a signed-in user's custom live-fire algorithm (the built-in
   * live detection asks the model engine): a live round's muzzle rise is measured and shown, and
   * each metric's average under its own title.
   */
  @Test
  public void aLiveRoundsMuzzleRiseIsShown() throws Exception {
    // The algorithm is registered on the server for pistol live fire before the user signs in and
    // before the activity is built.
    backend.server.addAlgorithm(new JSONObject().put("firearm", "Range Gun").put("packet_type", "H")
        .put("gun_type", "pistol").put("fire_type", "live").put("values", "3, 30, 0.2, 0.5, 80, 31"));
    backend.signIn("ann");
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    IntroCourseFragment intro = (IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train");
    // idle() runs the pending work of startDrill before the nested train fragment is looked up.
    intro.startDrill(Drill.getById(35));
    shadowOf(Looper.getMainLooper()).idle();
    RecoilMeterFragment page = page(intro.getChildFragmentManager().findFragmentByTag("train"));
    // Recording starts before the motion is played on the sensor.
    DataController.getInstance().start();
    sensor.perform(Motion.hold(2).then(Motion.recoil(6)));
    // Six seconds of main looper time are run so that the shot can be detected and reported.
    ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

    assertEquals(1, DataController.getInstance().session.getShots().size());
    ShotRecord shot = (ShotRecord) DataController.getInstance().session.getLastShot();
    // The mean pitch is about 9.5 degrees, give or take one degree.
    assertEquals(9.5, shot.meanPitch, 1);
    TextView rise = page.getView().findViewById(R.id.label_muzzle_rise);
    // The label is the degrees string with the shot's mean pitch to two decimals in the default
    // locale, for example 9.47 for a pitch of 9.4712.
    assertEquals(page.getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", shot.meanPitch)),
        rise.getText().toString());

    // the recoil angle, chosen after another metric, brings its own average title
    page.getView().findViewById(R.id.button_recoil_width).performClick();
    // Width is chosen first, so the angle click is a real switch from another metric.
    page.getView().findViewById(R.id.button_recoil_angle).performClick();
    TextView title = page.getView().findViewById(R.id.label_average_title);
    assertEquals(page.getString(R.string.avg_recoil_angle), title.getText().toString());
  }
}
