/*
 * Robolectric tests that run catalogue drills through DataController with TrainingFixtures. A
 * drill is started against a recording Display, and the looper is idled until each go beep. Shots
 * with a chosen jump are then handed to onShotDetected, timed after that beep. Once the looper
 * runs the drill out, the tests check that recording stopped, the display calls, each shot's
 * invalid reasons and the stored session.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.training.Drill;
import app.training.DrillStep;
import app.training.Session;
import app.training.Shot;
import app.training.TrainingFixtures;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A catalogue drill run by DataController on the shots the sensor pipes detect. */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
  /**
   * Records the calls the drill makes to its display, such as phase1 and phase2, for the
   * assertions.
   */
  private final TrainingFixtures.Display display = new TrainingFixtures.Display();
  private DataController dc;

  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
    dc = DataController.getInstance();
  }

  /** A detected shot, timed from the last go beep, as ShotDataPipe hands it to DataController. */
  private void shoot(float jump, long millisAfterGo) {
    // The timestamp is the current time plus the offset, which the drill reads against the go
    // beep.
    dc.onShotDetected(TrainingFixtures.shot(jump, System.currentTimeMillis() + millisAfterGo));
  }

  private Shot shot(int index) {
    return (Shot) dc.getSession().getShots().get(index);
  }

  @Test
  public void catalogueDrillRunsFromBeepToItsScore() {
    Drill drill = Drill.getById(2); // five shots from a beep
    drill.setPassingScore(85); // DrillSettingsFragment
    Drill running = TrainingFixtures.startDrill(drill, display);
    assertTrue(dc.recording);

    TrainingFixtures.idleUntilGo(display, 1);
    float[] jumps = {0f, 0.125f, 0.25f, 0.0625f, 0.375f}; // 100, 90, 80, 95, 70
    for (int i = 0; i < jumps.length; i++) {
      // The first shot comes 800 ms after go, then one every 400 ms: 800, 1200, 1600, 2000, 2400.
      shoot(jumps[i], 800 + 400 * i);
    }
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    assertFalse(dc.recording);
    assertTrue(display.calls.contains("phase2"));
    // With a passing score of 85, three shots pass (100, 90 and 95); the stored average is (100 +
    // 90 + 80 + 95 + 70) / 5 = 435 / 5 = 87.
    assertEquals("3 out of 5", running.getScoreSummary());
    DrillStep row = (DrillStep) running.getFlatSteps().get(4); // ShotDrillFragment's list
    assertEquals("Shot 5", row.label);
    assertEquals(1, row.kind);
    // Shot index 2 scored 80, below 85, so it is flagged SCORE.
    assertTrue(shot(2).hasInvalidReason("SCORE"));
    Session stored = Session.findById(dc.getSession().sqlId);
    assertEquals(2, stored.drillId);
    assertEquals(87f, stored.averageScore, 0.01f);
    assertEquals(5, stored.getShotCount());
  }

  @Test
  public void parTimerFlagsShotsPastParAndRunsItsRepeats() {
    TrainingFixtures.startDrill(Drill.getById(59), display); // par 5 s, three repeats
    for (int repeat = 1; repeat <= 3; repeat++) {
      TrainingFixtures.idleUntilGo(display, repeat);
      shoot(0f, 1000);
      if (repeat == 1) {
        shoot(0f, 2500);
        // Offsets of 1000, 2500 and 6500 ms: only the third shot falls past the 5 s par.
        shoot(0f, 6500); // the splits add up past the 5 s par
      }
      ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the step ends 7 s after its beep
    }

    assertFalse(dc.recording);
    // Three shots in the first repeat and one in each of the other two make 5. The last shot's
    // stepNumber 2 means repeats count from 0.
    assertEquals(5, dc.getSession().getShots().size());
    assertFalse(shot(1).hasInvalidReason("PAR_TIME"));
    assertTrue(shot(2).hasInvalidReason("PAR_TIME"));
    assertTrue(display.calls.contains("phase1"));
    assertEquals(2, shot(4).stepNumber);
  }
}
