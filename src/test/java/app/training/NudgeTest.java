/*
 * Checks the benchmark nudge that a first saved session leaves for the drill list. It tests the
 * message after a first session averaging about 91.7, that dismissing the nudge clears it, and
 * that it does not come back after a second session with the same scores.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The nudge a saved session leaves for the drill list. */
@RunWith(RobolectricTestRunner.class)
public class NudgeTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  @Test
  public void firstGoodSessionLeavesABenchmarkOnceUntilDismissed() {
    TrainingFixtures.recordOpenTraining(0f, 0.125f, 0.1875f); // 100, 90, 85: average 91.7

    Nudge nudge = Nudge.getCurrent(); // DrillListFragment's nudge row
    assertEquals("You must have shot before! Your first session was better than 75% of new shooters!",
        nudge.message);
    nudge.dismiss();
    assertNull(Nudge.getCurrent());

    TrainingFixtures.recordOpenTraining(0f, 0.125f, 0.1875f);
    // The nudge appears once: a later session with the same scores leaves none.
    assertNull(Nudge.getCurrent());
  }
}
