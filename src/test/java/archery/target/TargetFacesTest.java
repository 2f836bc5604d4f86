/*
 * Checks how an ArcherySession's "target_type" and "distance" extras choose an ArcheryTarget face,
 * and how faces score a point. faceOf puts both extras on a new session and asks it for
 * getTargetModel. Every face that TargetFactory lists can be found by its name, and names it does
 * not know fall back to WaFullTarget. Scoring on the full face depends on the gun type held by the
 * AppSettings singleton, which the tests change. For that reason, shared state is reset before
 * each test.
 */
package archery.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scoring.Point2;
import app.training.AppSettings;
import archery2.ArcherySession;
import archery2.ArrowScore;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The target faces a session names, and how they score an arrow. */
@RunWith(RobolectricTestRunner.class)
public class TargetFacesTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static ArcheryTarget faceOf(String type, int distance) throws JSONException {
    ArcherySession session = new ArcherySession();
    session.extras.put("target_type", type).put("distance", distance);
    return session.getTargetModel();
  }

  @Test
  public void theSessionsTargetTypeSelectsItsFace() throws JSONException {
    // For each listed face, looking up its name gives the same class and the same number of
    // children.
    for (Object o : TargetFactory.allTargets()) {
      ArcheryTarget face = (ArcheryTarget) o;
      ArcheryTarget found = faceOf(face.name, 0);
      assertEquals(face.getClass(), found.getClass());
      assertTrue(found.matchesName(face.name));
      assertEquals(face.children.size(), found.children.size());
    }
    ArcheryTarget vegas = faceOf("Vegas 3 Spot", 1800);
    assertTrue(vegas instanceof VegasThreeSpotTarget);
    // The distance extra of 1800 comes back as the Vegas face's getMaxScore.
    assertEquals(1800, vegas.getMaxScore());
    assertTrue(faceOf("10_ring_target", 0) instanceof WaFullTarget);
    assertTrue(faceOf("no such face", 0) instanceof WaFullTarget);
  }

  @Test
  public void theInnerTenIsAnXForRecurveAndTheCompoundTenBelowIt() {
    // Points are in face coordinates, with the centre at (500, 500). innerTen lies 40 units to its
    // right.
    Point2 centre = new Point2(500, 500), innerTen = new Point2(540, 500);
    // With gun type 4, the centre scores 10 and counts as X, and 40 units out still scores 10.
    // With gun type 5, the centre is not an X and the same point scores 9.
    AppSettings.getInstance().setGunType(4);
    ArrowScore x = new WaFullTarget().hitTest(centre);
    assertEquals(10, x.score);
    assertTrue(x.isX);
    assertEquals(10, new WaFullTarget().hitTest(innerTen).score);

    AppSettings.getInstance().setGunType(5);
    assertFalse(new WaFullTarget().hitTest(centre).isX);
    assertEquals(9, new WaFullTarget().hitTest(innerTen).score);
    // The point (2, 2), near the corner of the face, scores 0.
    assertEquals(0, new WaFullTarget().hitTest(new Point2(2, 2)).score);
  }

  @Test
  public void multiSpotFacesNameTheSpotAndAnimalFacesScoreByArrow() {
    VegasThreeSpotTarget vegas = new VegasThreeSpotTarget();
    ArcheryTarget spot = vegas.children.get(2);
    // The spot's centre is its origin plus half its size. Hitting it reports ringIndex 2, which is
    // the spot's index in children, and a score of 10.
    Point2 spotCentre = new Point2(spot.origin.x + spot.getSize().width / 2, spot.origin.y + spot.getSize().height / 2);
    ArrowScore hit = vegas.hitTest(spotCentre);
    assertEquals(Integer.valueOf(2), hit.ringIndex);
    assertEquals(10, hit.score);

    ArcheryAnimalTarget animal = new ArcheryAnimalTarget("NFAS Field");
    ArrowScore first = animal.hitTest(new Point2(500, 500));
    // The animal face scores by the arrow number passed to onHit. The same centre hit scores 24 as
    // the first arrow and 8 as the third.
    animal.onHit(first, 1);
    assertEquals(24, first.score);
    ArrowScore third = animal.hitTest(new Point2(500, 500));
    animal.onHit(third, 3);
    assertEquals(8, third.score);
  }
}
