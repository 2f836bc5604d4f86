/*
 * Checks the archery engine on synthetic ends from ArcheryRecording and the ArcheryController on
 * sessions read back from the store. ServerRule records requests to the backend, which shows
 * whether a bad stored index is reported as an "add-event-log" event. ArcheryRecording.end gives a
 * wobble of 0.05 × (variant + 1), so variant 0 holds steadier than variant 2 (0.05 against 0.15).
 * Each test resets shared state first, because the controller and settings are singletons.
 */
package archery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.training.Session;
import backend.ServerRule;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.Hashtable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The archery engine (phase detection, score, cant, stored phases) and its controller. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryShotTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void phasesFollowEachOtherAndASteadierHoldScoresHigher() {
    ArcheryShot steady = ArcheryRecording.end(0), shaky = ArcheryRecording.end(2);
    steady.buildPoints();
    shaky.buildPoints();
    int draw = steady.getDrawIndex(), target = steady.getTargetIndex(), hold = steady.getHoldIndex();
    int release = steady.getReleaseIndex(), arrow = steady.getArrowIndex();
    // The detected phase indices must be strictly increasing: draw, target, hold, release, then
    // arrow.
    assertTrue(0 < draw && draw < target && target < hold && hold < release && release < arrow);
    assertTrue(steady.points.get(release).isHidden);
    // buildPoints hides the release point and records its index under archery_release_index.
    assertEquals(release, steady.extras.optInt("archery_release_index"));
    assertTrue(steady.score > shaky.score && shaky.score > 0);
    assertEquals("Top", ((FormTip) steady.problems.get(0)).direction);

    Hashtable cant = steady.computeCant();
    // The cant equals the constant roll sample, 1.5 + variant, which is 1.5 for variant 0.
    // Computing it also sets cantV2.
    assertEquals(1.5f, (Float) cant.get("cant"), 0.001f);
    assertTrue(steady.extras.optBoolean("cantV2"));
  }

  @Test
  public void storedEndsKeepTheirPhasesAndBadOnesAreReportedAndRedetected() {
    int id = ArcheryRecording.record(2);
    Session stored = Session.findById(id);
    ArcheryController.getInstance().setSession(stored);
    assertFalse(ArcheryController.getInstance().followGlobal);
    ArcheryShot first = ArcheryController.getInstance().getEnd(0);
    int storedRelease = first.extras.optInt("archery_release_index");
    assertTrue(storedRelease > 0);
    first.buildPoints();
    // Rebuilding a stored end gives the same release index that was saved with it, and it reports
    // no event.
    assertEquals(storedRelease, (int) first.getReleaseIndex());
    assertTrue(first.points.get(storedRelease).isHidden);
    assertTrue(backend.server.received("add-event-log").isEmpty());

    ArcheryShot again = (ArcheryShot) Session.findById(id).getShots().get(1);
    try {
      // 9999 is past the 700 samples of an end. buildPoints reports it with code3 "bad_indice" and
      // replaces the hold index with one inside the points.
      again.extras.put("archery_hold_index", 9999);
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }
    again.buildPoints();
    assertEquals("bad_indice", backend.server.received("add-event-log").get(0).optString("code3"));
    assertTrue(again.extras.optInt("archery_hold_index") < again.points.size());
    assertTrue(again.getReleaseIndex() > 0);
  }

  @Test
  public void controllerSelectsEndsAndDropsAPinPastTheEnd() {
    Session stored = Session.findById(ArcheryRecording.record(3));
    ArcheryController controller = ArcheryController.getInstance();
    controller.setSession(stored);
    assertEquals(3, controller.getEndCount());
    // After setSession, the current end is the last one, sequence 3 of three. getEnd and
    // indexOfCurrentEnd count from 0.
    assertEquals(3, controller.getCurrentEnd().sequence);
    controller.setCurrentEnd(controller.getEnd(0));
    assertEquals(0, controller.indexOfCurrentEnd());

    controller.setPin(controller.getCurrentEnd().points.size() + 5);
    // A pin past the end of the points is dropped to null.
    assertNull(controller.getPin());

    // a long-press delete of an end (ArcheryScreensFragment) removes it from the stored session
    controller.deleteEnd(controller.getEnd(1));
    assertEquals(2, controller.getEndCount());
    // Deleting an end changes both the controller's count and the stored session.
    assertEquals(2, Session.findById(stored.sqlId).getShots().size());
  }

  /** An end closed before any samples arrived draws an empty summary trace. */
  @Test
  public void anEndWithNoSamplesHasAnEmptySummary() {
    ArcheryShot empty = (ArcheryShot) app.training.Shot.createShot(4);
    // An end with no samples gives a summary with no points.
    assertTrue(empty.buildSummary().points.isEmpty());
  }
}
