/*
 * Places a ukFig12 target on a three-shot offline session with hold point (5, 6) and lands two
 * shots on it by the target's guid. The session is then reloaded from the store, and the test
 * checks the stored target, the shots it loads, the scale computed from their spread, and the
 * fallback for an unknown type.
 */
package app.scoring2;

import static org.junit.Assert.assertEquals;

import app.scoring.Point2;
import app.training.Session;
import app.training.SessionStore;
import app.training.Shot;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paper targets of a pistol session, kept in the session and grouping its shots. */
@RunWith(RobolectricTestRunner.class)
public class ShootingTargetTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  @Test
  public void aPlacedTargetIsStoredWithTheSessionAndGroupsItsShots() {
    int id = SessionData.record(0.2f, 0.3f, 0.4f);
    SessionStore session = (SessionStore) Session.findById(id);
    ShootingTarget fig12 = ShootingTarget.byType("ukFig12");
    // The point (5, 6) becomes the target's hold point, and its y of 6 is read back after
    // reloading.
    fig12.placeOn(session, new Point2(5, 6));
    // the placement view lands two shots on it; the third stays off every target
    ((Shot) session.getShots().get(0)).saveLandPoint(session, new Point2(10, 20), fig12.guid);
    ((Shot) session.getShots().get(1)).saveLandPoint(session, new Point2(-30, 40), fig12.guid);

    // Reloading by id makes the assertions read what was stored rather than the objects still in
    // memory.
    SessionStore stored = (SessionStore) Session.findById(id);
    ArrayList targets = stored.loadTargets();
    assertEquals(1, targets.size());
    ShootingTarget loaded = (ShootingTarget) targets.get(0);
    assertEquals("ukFig12", loaded.type);
    assertEquals(1, loaded.index2);
    assertEquals(6f, loaded.holdPoint.y, 1e-6);

    // Only the two shots saved with this target's guid load; the third shot was never landed.
    loaded.loadShots(stored, 403);
    assertEquals(2, loaded.shots.size());
    // The x span is 10 to -30, which is 40. The y span is 20 to 40, which is 20, scaled by 403/500
    // to 16.12. So the spread is hypot(40, 16.12) ≈ 43.13, and the expected scale is 43.13 * 56 /
    // 403 ≈ 5.99.
    double spread = Math.hypot(40, (40 - 20) * 403 / 500.0);
    assertEquals(spread * 56 / 403, loaded.computeScale(), 1e-3);

    // A type that is not known falls back to a "bmod" target instead of failing.
    assertEquals("bmod", ShootingTarget.byType("no such type").type);
  }
}
