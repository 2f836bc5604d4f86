/*
 * Checks that the history filter selects sessions by drill, handedness, note and date, and that
 * ShotHistory counts the shots of the selected sessions. save() writes a session straight to the
 * database with a chosen drill, hand, note, shot count and age. shown() builds a new filter with
 * each call, so the checks see only the filter changes that were saved.
 */
package app.training;

import static org.junit.Assert.assertEquals;

import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history tab's filter (FilterActivity's choices) selecting sessions and their shots. */
@RunWith(RobolectricTestRunner.class)
public class SessionFilterTest {
  private static final long MINUTE = 60_000L;
  private static final long DAY = 24 * 60 * MINUTE;

  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  /**
   * age is subtracted from the current time to backdate the session's timestamp.
   */
  private static Session save(int drillId, boolean rightHanded, String notes, int shotCount, long age) {
    Session session = Session.forGunType(0);
    session.setDrill(Drill.getById(drillId));
    session.rightHanded = rightHanded;
    session.notes = notes;
    session.setTimeStamp(new Date(System.currentTimeMillis() - age));
    ArrayList<Shot> shots = new ArrayList<>();
    for (int i = 0; i < shotCount; i++) shots.add(TrainingFixtures.shot(0.125f, 1000L * i));
    session.setShots(shots);
    session.saveLocally(DatabaseHelper.getInstance().getWritableDatabase());
    return session;
  }

  /** What HistoryFragment.loadSessions shows for the saved filter. */
  private static ArrayList<?> shown() {
    return SessionStats.load(SessionFilter.create()).getSessions();
  }

  @Test
  public void filterSelectsSessionsByDrillHandNoteAndDate() {
    save(2, true, "", 3, MINUTE);
    Session leftDrill2 = save(2, false, "windy day", 2, DAY);
    save(1, true, "", 4, MINUTE);
    save(1, true, "windy", 5, 60 * DAY); // older than the default month
    assertEquals(3, shown().size());

    StatsFilter filter = SessionFilter.create();
    filter.toggleDrill(2);
    assertEquals(2, shown().size());
    ShotHistory history = ShotHistory.getInstance();
    history.loadShots(SessionFilter.create());
    // With only drill 2 selected, the shot history holds 3 + 2 = 5 shots from the two drill-2
    // sessions.
    assertEquals(5, history.shotCount);

    filter.saveHandedness(2); // left hand
    assertEquals(leftDrill2.sqlId, ((Session) shown().get(0)).sqlId);
    assertEquals(1, shown().size());

    // With handedness set to 3 and no drills chosen, the note "windy" matches the "windy day"
    // session. The 60-day-old "windy" session joins only once date index 7 is chosen.
    filter.saveHandedness(3);
    filter.clearDrills();
    filter.saveNote("windy");
    assertEquals(1, shown().size());
    filter.setDateIndex(7); // all time
    assertEquals(2, shown().size());

    // Resetting brings back the default view of the three recent sessions.
    filter.resetToDefaults();
    assertEquals(3, shown().size());
  }
}
