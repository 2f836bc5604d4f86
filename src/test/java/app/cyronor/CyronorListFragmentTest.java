/*
 * Robolectric test of the draw-from-holster list on the train screen. It adds a custom holster
 * algorithm to the ServerRule backend, signs in, connects an X10 sensor and starts drill 34 from
 * the intro course fragment. It keeps the sensor holstered while the controller's mark is open,
 * then performs a reaction, draw, aim and shot. It checks that the last ShotRecord's phase times
 * add up to its total and that the list row shows them to two decimals.
 */
package app.cyronor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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

/** The draw-from-holster analysis: a draw and shot timed into its phases and listed. */
@RunWith(RobolectricTestRunner.class)
public class CyronorListFragmentTest {
  /**
   * Gives the test a backend that holds the added algorithm and the signed-in user.
   */
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
  }

  /**
   * The list page is nested two levels deep, under the TracePagerFragment of the train fragment.
   */
  private static CyronorListFragment page(Fragment train) {
    return Screens.child(Screens.child(train, TracePagerFragment.class), CyronorListFragment.class);
  }

  private static String label(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Train screen, draw drill, with a signed-in user's custom draw algorithm (the built-in ones ask
   * the model engine): holstered until the beep, the draw, aim and shot are timed into phases.
   */
  @Test
  public void aDrawIsTimedIntoItsPhasesAndListed() throws Exception {
    // The algorithm is added before signIn and before the activity is built.
    backend.server.addAlgorithm(new JSONObject().put("firearm", "Holster").put("packet_type", "E")
        .put("gun_type", "pistol").put("fire_type", "dry").put("values", "0.5, 20, 0.2, 0.3, 60, 21"));
    backend.signIn("ann");
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    IntroCourseFragment intro = (IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train");
    // Starting the drill through the intro fragment places the train fragment in its child manager
    // under the tag train.
    intro.startDrill(Drill.getById(34));
    shadowOf(Looper.getMainLooper()).idle();
    CyronorListFragment page = page(intro.getChildFragmentManager().findFragmentByTag("train"));
    DataController.getInstance().start();

    // holstered until the beep; 0.3 s to react, the draw, a second on target and the shot
    while (DataController.getInstance().isMarkOpen()) {
      // Keeps the sensor tilted at -80 in 0.1 s pieces, advancing the looper 100 ms each time,
      // until the beep closes the mark.
      sensor.perform(Motion.tilt(-80, 0, 0.1));
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    // After the beep: 0.3 s still holstered, a 0.6 s draw, 1 s on target, the shot, then 3 s more;
    // the 4 s idle lets the shot be processed.
    sensor.perform(Motion.tilt(-80, 0, 0.3).then(Motion.draw(0.6)).then(Motion.hold(1)).then(Motion.shot()).then(Motion.hold(3)));
    ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

    assertEquals(1, DataController.getInstance().session.getShots().size());
    ShotRecord draw = (ShotRecord) DataController.getInstance().lastShot;
    // 0.3 + 0.6 + 1 = 1.9 s of motion before the shot, checked as 2.0 within 0.3.
    assertEquals(2.0, draw.peakTrigger, 0.3);
    // The five phase fields must sum to the total within 0.01.
    assertEquals(draw.peakTrigger, draw.peakScore + draw.peakPull + draw.horizontalTime + draw.peakHold + draw.peakSplit, 0.01);
    // The one second on target should show up as peakSplit, within 0.15.
    assertEquals(1.0, draw.peakSplit, 0.15);

    RecyclerView list = page.getView().findViewById(R.id.list_holsters);
    // The draw's row is at adapter position 1.
    View row = list.findViewHolderForAdapterPosition(1).itemView;
    assertEquals(String.format(Locale.US, "%.2f", draw.peakTrigger), label(row, R.id.label_heading));
    assertEquals(String.format(Locale.US, "%.2f", draw.peakPull), label(row, R.id.label_pull));
  }
}
