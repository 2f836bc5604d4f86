/*
 * Records a two-shot pistol session offline through SessionData.record. It then checks the trigger
 * aggregate the session returns from pitchFor, the second shot's points two samples before the
 * shot and at the shot, the bounds of both traces, and the paths rebuilt after scaling.
 */
package app.scoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.training.Session;
import app.training.Shot;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trigger traces of a pistol session, as the pistol review screens build them. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTraceTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    // SessionData.offline() runs after the reset and before any session is recorded in this test.
    SessionData.offline();
  }

  @Test
  public void sessionTracesAreAnchoredBeforeTheShotAndLockedFromIt() {
    // Two values are passed, which gives two shots and so two trigger traces in the aggregate.
    Session session = Session.findById(SessionData.record(0.4f, 1.0f));
    TriggerAggregate all = (TriggerAggregate) session.pitchFor(BaseTrace.TYPE_TRIGGER);
    assertEquals(2, all.triggers.size());
    // A second pitchFor call must return the very same aggregate object.
    assertSame(all, session.pitchFor(BaseTrace.TYPE_TRIGGER));
    Shot second = (Shot) session.getShots().get(1);
    assertEquals(2, second.sequence);

    TriggerTrace trace = (TriggerTrace) second.getTargetSet(BaseTrace.TYPE_TRIGGER);
    assertSame(trace, all.triggers.get(1));
    // The point two samples before shotIndex is the anchor: x is 0 and it is unlocked. The last
    // point, at the shot, is locked, red, and sits at (0.5, -1.0).
    TracePoint beforeShot = (TracePoint) trace.points.get(second.shotIndex - 2);
    TracePoint atShot = trace.getLastPoint();
    assertEquals(0f, beforeShot.x, 1e-6);
    assertFalse(beforeShot.isLocked);
    assertTrue(atShot.isLocked);
    assertEquals(R.color.mantisRed, (int) atShot.color);
    assertEquals(0.5f, atShot.x, 1e-6);
    assertEquals(-1.0f, atShot.y, 1e-6);
    // the shot's distance from the anchor, capped at 2.375, widens the bounds
    assertTrue(trace.bounds.maxX >= 1.0f && all.bounds.maxX >= trace.bounds.maxX);

    trace.scaleX = trace.scaleY = 100;
    // With scaleX at 100, the shot's x of 0.5 maps to originX + 0.5 * 100 = originX + 50, which
    // the assertion checks after the refresh.
    trace.refresh();
    assertFalse(trace.paths.isEmpty());
    assertEquals(trace.originX + 50, atShot.getOrigin().x, 1e-3);
  }
}
