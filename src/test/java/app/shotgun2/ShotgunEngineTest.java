/*
 * Drives shotgun training modes through ShotgunMotionFeed and through direct onSensorUpdate
 * frames. The tests cover pairing recoils into sets, doubles scoring in mode 147, and the swing
 * gesture that marks a pair as not a shot, along with its ten-second window. They also check the
 * step hints of mode 152 (dry mount) and mode 153 (line), and a pair fired right after the start.
 * drill() looks up the current detection controller on every call, so frames always reach the mode
 * that startLive installed.
 */
package app.shotgun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.DataController;
import app.training.Drill;
import app.training.ShotgunTrainingMode;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The shotgun analysis as the modes drive it: recoils, the "not a shot" gesture, coaching. */
@RunWith(RobolectricTestRunner.class)
public class ShotgunEngineTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /**
   * The controller is read anew on each call, never cached, so it follows any mode change.
   */
  private static Drill drill() {
    return DataController.getInstance().getDetectionController();
  }

  private static String hint() {
    // The cast assumes the current drill is a ShotgunTrainingMode; any other drill throws
    // ClassCastException.
    return ((ShotgunTrainingMode) drill()).getSubtitle();
  }

  /** Sensor frames as the pipes pass them: x, y, heading, pitch. */
  private static void frames(int count, float x, float y, float dx, float dy, float heading, float pitch) {
    // Frame i is at (x + dx*i, y + dy*i) with timestamp 1000 + i. For example, frames(16, 1, 0, 1,
    // 0, 0, 0) sends x = 1 through 16.
    for (int i = 0; i < count; i++) drill().onSensorUpdate(x + dx * i, y + dy * i, heading, pitch, 1000L + i);
  }

  @Test
  public void recoilsArePairedAndAnalysed() {
    ShotgunMotionFeed.startLive(145);
    ShotgunShot[] shots = ShotgunMotionFeed.recordPairs(2);
    ShotgunController controller = ShotgunController.getInstance();
    // Four shots form two sets of two, and the last shot, shots[3], is left as the current motion.
    assertEquals(2, controller.aggregate.sets.size());
    assertEquals(2, controller.aggregate.sets.get(1).shots.size());
    assertEquals(shots[3], controller.currentMotion);

    ShotgunShot first = shots[0];
    ShotgunShot second = shots[1];
    assertEquals("L", first.positionLetter);
    assertEquals("L", second.positionLetter); // the second shot takes its pair's letter
    // The first shot's hook comes from the feed's short 16-sample move just before it, and the
    // processedV2 extra must be set on it.
    assertEquals("Hooking", first.describeProblems());
    assertTrue(first.extras.optBoolean("processedV2"));
    assertEquals(2, second.getSetIndex());
    // The second shot sits at set index 2, carries the truncated extra and has a real time text
    // rather than "--".
    assertTrue(second.extras.optBoolean("truncated"));
    assertFalse(second.getTimeText().equals("--"));
  }

  @Test
  public void doublesCountTheSecondShotOnlyAfterAMiss() {
    ShotgunMotionFeed.startLive(147); // American trap: doubles
    ShotgunShot[] shots = ShotgunMotionFeed.recordPairs(1);
    // In doubles the second shot's hitFlag is -1 until the first is scored. After selectLeftTarget
    // the first reads 0 (a miss), and the second then counts as 1.
    assertEquals(-1, shots[1].hitFlag);
    ShotgunController.getInstance().getSettings()
        .selectLeftTarget(shots[0], ShotgunController.getInstance().findCurrentSet());
    assertEquals(0, shots[0].hitFlag);
    assertEquals(1, shots[1].hitFlag);
  }

  @Test
  public void swingingBackAndForthAfterARecoilMarksThePairNotAShot() {
    ShotgunMotionFeed.startLive(145);
    ShotgunShot[] shots = ShotgunMotionFeed.recordPairs(1);
    swingFourTimes();
    // The gesture after the pair sets both of the pair's shots to hitFlag 0.
    assertEquals(0, shots[0].hitFlag);
    assertEquals(0, shots[1].hitFlag);
  }

  @Test
  public void theGestureCountsOnlyWithinTenSecondsOfARecoil() {
    ShotgunMotionFeed.startLive(145);
    ShotgunShot[] shots = ShotgunMotionFeed.recordPairs(1);
    // The clock moves 10001 ms, 1 ms past ten seconds, so the gesture comes too late and the first
    // shot keeps hitFlag 1.
    ShadowLooper.idleMainLooper(10001, TimeUnit.MILLISECONDS);
    swingFourTimes();
    assertEquals(1, shots[0].hitFlag);
  }

  private static void swingFourTimes() {
    // One frame at x 0 is followed by two out-and-back sweeps. Each sweep goes 1 to 16 and then 15
    // to 0 in 16 frames each way, four swings in all.
    frames(1, 0f, 0f, 0f, 0f, 0f, 0f);
    for (int i = 0; i < 2; i++) {
      frames(16, 1f, 0f, 1f, 0f, 0f, 0f); // out to 16
      frames(16, 15f, 0f, -1f, 0f, 0f, 0f); // back to 0
    }
  }

  @Test
  public void dryMountHoldThenMountAndReturnRecordsAnAttempt() {
    ShotgunSession session = ShotgunMotionFeed.startLive(152);
    assertEquals("Angle at least 15 degrees upward", hint());
    // Heading is held at 30 degrees, above the 15-degree minimum the first hint asks for, while x
    // drifts slightly.
    frames(60, 0f, 5f, 0.01f, 0f, 30f, 0f); // steady, 30 degrees up
    assertEquals("Begin your mount", hint());
    frames(100, 0.6f, 5f, 0.1f, 0.05f, 30f, 0f);
    // Dropping the heading to 5 degrees and then bringing it back to 30 completes the attempt, so
    // one shot is recorded in both the session and the current set.
    frames(40, 10.6f, 10f, 0f, 0f, 5f, 0f); // dropped to 5 degrees
    frames(40, 10.6f, 10f, -0.2f, -0.1f, 30f, 0f); // back up
    assertEquals(1, session.getShots().size());
    assertEquals(1, ShotgunController.getInstance().findCurrentSet().shots.size());
    assertFalse(ShotgunController.getInstance().currentMotion.points.isEmpty());
  }

  @Test
  public void aMountHeldCantedFailsAndStartsOver() {
    ShotgunSession session = ShotgunMotionFeed.startLive(152);
    frames(60, 0f, 5f, 0.01f, 0f, 30f, 0f);
    // Holding pitch at 45 during the mount fails the attempt: the hint returns to the first step
    // and no shot is recorded.
    frames(120, 0.6f, 5f, 0.1f, 0f, 30f, 45f); // canted 45 degrees
    assertEquals("Angle at least 15 degrees upward", hint());
    assertEquals(0, session.getShots().size());
  }

  @Test
  public void lineSteadyThenOutAndBackRecordsAnAttempt() {
    ShotgunSession session = ShotgunMotionFeed.startLive(153);
    // 210 steady frames move the hint on to tracking away; the outward track and the return then
    // record one attempt, after which the hint asks to stay steady.
    frames(210, 0f, 0f, 0f, 0f, 10f, 0f);
    assertEquals("Track away from your hold point", hint());
    frames(150, 0f, 0f, 0.1f, 0.05f, 10f, 0f);
    assertEquals("Return to your hold point when you are done", hint());
    frames(150, 15f, 7.5f, -0.1f, -0.05f, 10f, 0f);
    assertEquals(1, session.getShots().size());
    assertEquals("Remind steady at your hold point", hint());
  }

  /** A pair fired within a second of the start: the first shot's short trace is trimmed, not cut past its start. */
  @Test
  public void aPairRightAfterTheStartIsAssembled() {
    ShotgunMotionFeed.startLive(145);
    // Holding for 40 samples and swinging for 60 gives 100 samples, so shot(20) is cut at min(420,
    // 100) = 100. Its holdIndex of -280 and pullIndex of -40 both fall before the stream start,
    // which is the case this test covers.
    ShotgunMotionFeed feed = new ShotgunMotionFeed().move(40, 60, 10f, 5f);
    ShotgunShot first = feed.shot(20); // cut from the 100 samples so far: 25 trace points
    // The second move brings the stream to 400 samples, so shot(300) is cut at min(700, 400) =
    // 400.
    ShotgunShot second = feed.move(100, 200, -6f, -3f).shot(300);
    ShotgunMotionFeed.record(first, second);
    assertEquals(2, second.getSetIndex());
    assertTrue(second.extras.optBoolean("truncated"));
  }
}
