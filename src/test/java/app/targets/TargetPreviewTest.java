/*
 * Exercises the animated target previews that plate drills show before they start. One test drives
 * the plate drill's preview through its timed sequence of hits. The other lays out several drills'
 * previews repeatedly and checks that every plate and hit stays inside its bounds. Timing comes
 * from advancing Robolectric's main looper. The preview's listener stands in for the view that
 * rescales the targets and lays them out on each tick.
 */
package app.targets;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import app.camera.Screens;
import app.camera.TrainFragment;
import app.core.DataController;
import app.training.Drill;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The animated target layouts that plate drills show before they start. */
@RunWith(RobolectricTestRunner.class)
public class TargetPreviewTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline(); // backend calls take the no-connection path
  }

  /**
   * Advances the main looper by ms milliseconds, running each callback that falls due in that
   * window.
   */
  private static void run(long ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  @Test
  public void plateDrillPreviewVisitsEachPlateInTurnThenStartsOver() {
    // A sensor is installed and connected before the main screen opens; then the plate drill row
    // and the Three Plates drill are picked.
    MantisSensor.install("BBX").connectApp();
    MainActivity main = Screens.main();
    Screens.drillRow(main, main.getString(R.string.plate)).findViewById(R.id.drill_button).performClick();
    idle();
    TrainFragment train = Screens.pickDrill(main, "Three Plates");
    assertEquals(View.VISIBLE, train.getView().findViewById(R.id.mt_preview).getVisibility());

    // the preview view's part: on each tick it scales and lays the targets out (MultipleTargetPreview.onTick)
    PreviewBase preview = DataController.getInstance().getDetectionController().getSensorConfig();
    preview.listener = () -> {
      preview.scale = 2f;
      preview.layout();
    };
    preview.start();
    // The timing the test expects: the first hit lands within 500 ms, and each later plate gets
    // its hit about 750 ms after the one before. Three 750 ms steps therefore cover plates two and
    // three and then the all-hit state.
    run(500);
    assertEquals(1, preview.plates.get(0).points.size());
    assertEquals(0, preview.plates.get(1).points.size());
    run(750);
    assertEquals(preview.plates.get(1), preview.current);
    assertEquals(1, preview.plates.get(1).points.size());
    run(750);
    assertEquals(1, preview.plates.get(2).points.size());
    run(750);
    assertNull(preview.current); // all hit: a pause, then the plates clear and it starts over
    // 4000 ms covers the pause after all plates are hit. Afterwards no points remain and the first
    // plate is current again, so the cycle has restarted.
    run(4000);
    assertEquals(0, preview.collectPoints().size());
    assertEquals(preview.plates.get(0), preview.current);
  }

  @Test
  public void everyLayoutPlacesItsPlatesAndHitsInsideItsBounds() {
    // Each drill id gets its own preview from getSensorConfig, laid out at scale 1.
    for (int id : new int[] {127, 128, 129, 132, 133, 134, 135}) {
      PreviewBase preview = Drill.getById(id).getSensorConfig();
      preview.scale = 1f;
      // Twelve layout calls stand in for twelve ticks, so hits exist before the bounds are
      // checked.
      for (int tick = 0; tick < 12; tick++) preview.layout();
      // The preview's overall bounds are copied into a RectF so that RectF.contains can test each
      // plate's rectangle. The id and plate index in each message show which layout failed.
      RectF box = new RectF(preview.bounds.minX, preview.bounds.minY, preview.bounds.maxX, preview.bounds.maxY);
      for (Plate plate : preview.plates) {
        assertNotNull(id + " plate " + plate.index, plate.bounds);
        assertTrue(id + " plate " + plate.index + " " + plate.bounds + " in " + box,
            box.contains(plate.bounds));
        for (app.scoring.Point2 hit : plate.points) {
          assertTrue(id + " hit in plate " + plate.index, plate.bounds.contains(hit.x, hit.y));
        }
      }
    }
  }
}
