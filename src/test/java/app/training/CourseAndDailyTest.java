/*
 * Runs a daily challenge and a course challenge through the same steps the train tab uses, built
 * from TrainingFixtures, and checks what the saved sessions record. The run helper starts a drill
 * and, if asked, waits for the first go beep. It then feeds simulated shots to DataController and
 * stops recording if the drill has not stopped on its own.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.DataController;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A daily challenge and a training course, run on the train tab. */
@RunWith(RobolectricTestRunner.class)
public class CourseAndDailyTest {
  private final TrainingFixtures.Display display = new TrainingFixtures.Display();
  private DataController dc;

  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
    dc = DataController.getInstance();
  }

  /**
   * Returns the session as read back from the database by its sqlId rather than the in-memory one,
   * so the checks see what was actually saved.
   */
  private Session run(Drill drill, int shots, boolean beep) {
    TrainingFixtures.startDrill(drill, display);
    if (beep) TrainingFixtures.idleUntilGo(display, 1);
    for (int i = 0; i < shots; i++) {
      // Each shot has a pitch jump of 0.0625 and is stamped 500 ms after the previous one.
      dc.onShotDetected(TrainingFixtures.shot(0.0625f, System.currentTimeMillis() + 500 * i));
    }
    // One second of looper time lets a drill that is complete finish and save. If it is still
    // recording, the run is stopped by hand.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    if (dc.recording) dc.stopRecording(); // the shooter stops early
    return Session.findById(dc.getSession().sqlId);
  }

  @Test
  public void dailyChallengeRunsAndKeepsItsBestScore() {
    DailyLibrary library = DailyLibrary.getInstance();
    // Every sequence from 1 to 52 resolves to the daily drill with that sequence number.
    for (int sequence = 1; sequence <= 52; sequence++) {
      assertEquals(sequence, library.findDrill(sequence).sequence);
    }
    Drill daily = library.findDrill(7); // ten shots after a beep
    library.saveDrill(daily);
    assertTrue(library.isSaved(daily));

    Session stored = run(daily, 10, true);

    assertFalse(dc.recording);
    assertEquals(7, stored.dailyId);
    assertTrue(stored.extras.optBoolean("drill_completed"));
    assertSame(daily.getClass(), stored.getDrill().getClass());
    DailyStats.forSession(stored);
    assertEquals(95f, DailyStats.load().bestScore, 0.01f);
  }

  @Test
  public void courseChallengeAdvancesWhenItsDrillPasses() {
    CourseManager.setCurrentDrill(1); // Basic Marksmanship picked in the drill list
    assertEquals(0, CourseManager.getChallengeNumber());
    CourseManager.resetCourse(); // its start button
    assertEquals(1, CourseManager.getChallengeNumber());
    Account.getCurrent().getActiveCourse().challengeDate = new Date(System.currentTimeMillis() - 60_000);

    run(Drill.getById(1), 5, false); // challenge 1 wants ten shots of drill 1
    // Five shots fall short of the challenge, so the challenge number stays at 1.
    assertEquals(1, CourseManager.getChallengeNumber());

    Session passed = run(Drill.getById(1), 10, false);
    assertEquals(1, passed.courseNumber);
    assertEquals(1, passed.extras.optInt("challenge_number"));
    // Ten shots pass challenge 1: the session is tagged with course 1 and challenge 1, and the
    // course moves on to challenge 2 and reports the change.
    assertEquals(2, CourseManager.getChallengeNumber());
    assertTrue(CourseManager.hasChallengeChanged());
  }
}
