/*
 * Tests how training sessions and shots are stored in SQLite through Session's own methods, with
 * TrainingFixtures.recordOpenTraining recording Open Training sessions from the given shot inputs.
 * The tests read a recorded session back and apply note, shot and session edits, reloading after
 * each one. They also export a session to JSON and import it twice. The last test builds a store
 * at schema version 21 and checks that shotgun and archery sessions still save and load once the
 * app opens it.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import app.shotgun2.ShotgunMotionFeed;
import app.shotgun2.ShotgunSession;
import app.shotgun2.ShotgunShot;
import app.util.PrefsStore;
import archery2.ArcherySession;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sessions and their shots in SQLite, edited, deleted and carried as JSON. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  private static Shot shot(Session session, int index) {
    return (Shot) session.getShots().get(index);
  }

  /**
   * Rounds each shot's score to a whole number, so an exact array comparison tolerates float
   * noise.
   */
  private static float[] scores(Session session) {
    ArrayList<Shot> shots = (ArrayList<Shot>) session.getShots();
    float[] scores = new float[shots.size()];
    for (int i = 0; i < scores.length; i++) scores[i] = Math.round(shots.get(i).score);
    return scores;
  }

  @Test
  public void recordedSessionIsSavedWithItsShotsAndReadBack() {
    Session recorded = TrainingFixtures.recordOpenTraining(0f, 0.125f, 0.25f);

    Session stored = Session.findById(recorded.sqlId);
    assertEquals("Open Training", stored.drillName);
    // Three shots scoring 100, 90 and 80 average to 90.
    assertEquals(90f, stored.averageScore, 0.01f);
    assertEquals(3, stored.getShotCount());
    assertTrue(java.util.Arrays.equals(new float[] {100, 90, 80}, scores(stored)));
    assertEquals(0.5f, shot(stored, 1).split, 0.001f);
    // The third shot reads back with its 80 pitch samples.
    assertEquals(80, shot(stored, 2).pitchSamples.size());
  }

  @Test
  public void notesShotAndSessionEditsReachTheStore() {
    Session recorded = TrainingFixtures.recordOpenTraining(0f, 0.125f, 0.25f);
    int id = recorded.sqlId;

    // NotesActivity.saveNote
    Session session = Session.findById(id);
    session.notes = "windy";
    // updateLocal writes the change, and the reload below shows that it reached SQLite.
    session.updateLocal(true);
    assertEquals("windy", Session.findById(id).notes);

    // a shot deleted on the review screen: the next shot takes over its split
    session = Session.findById(id);
    session.deleteShot(shot(session, 1));
    Session stored = Session.findById(id);
    assertTrue(java.util.Arrays.equals(new float[] {100, 80}, scores(stored)));
    // The former third shot, now at index 1, has a split of 1.0, having taken in the deleted
    // shot's 0.5.
    assertEquals(1.0f, shot(stored, 1).split, 0.001f);
    // The average is recomputed from the two shots left: (100 + 80) / 2 = 90.
    assertEquals(90f, stored.averageScore, 0.01f);

    // swiped away on the history tab: gone here, queued for the server (which can't be reached)
    stored.deleteLocal(true);
    assertNull(Session.findById(id));
    JSONArray queued = PrefsStore.getJsonArray("session_stamps_to_delete");
    // A local delete queues the session's stamp in preferences under session_stamps_to_delete.
    assertEquals(recorded.stamp, queued.optString(0));
  }

  @Test
  public void jsonExportImportsAsTheSameSessionOnce() throws Exception {
    Session recorded = TrainingFixtures.recordOpenTraining(0f, 0.125f);
    recorded.notes = "from the server";
    JSONObject json = recorded.toJson();
    // A server pk is added so that the imported copy can be found by it.
    json.put("pk", 77);

    Session.importSessions(new JSONArray().put(json));
    // Importing the same JSON twice still yields a single row with pk 77.
    Session.importSessions(new JSONArray().put(json));

    ArrayList<?> imported = Session.queryWhere("pk=77");
    assertEquals(1, imported.size());
    Session copy = (Session) imported.get(0);
    assertEquals(recorded.stamp, copy.stamp);
    assertEquals("from the server", copy.notes);
    // Two shots scoring 100 and 90 average to 95.
    assertEquals(95f, copy.averageScore, 0.01f);
    assertEquals(2, copy.getShotCount());
    // Timestamps are compared in whole seconds, so they only need to agree to the second.
    assertEquals(recorded.getTimeStamp().getTime() / 1000, copy.getTimeStamp().getTime() / 1000);
  }

  @Test
  public void aStoreOfTheVersionBeforeKeepsShotgunAndArcherySessionsAfterTheUpgrade() {
    // the store as version 21 left it: no shot position letter or hit, no session bow
    Context app = RuntimeEnvironment.getApplication();
    SQLiteDatabase old = app.openOrCreateDatabase("FeedReader.db", Context.MODE_PRIVATE, null);
    // The current schema is created, three columns are dropped and the version is set to 21,
    // giving an older store; it is closed so the app's own helper opens the file next.
    new ShotDatabaseHelper(app).onCreate(old);
    old.execSQL("ALTER TABLE shots DROP COLUMN position_letter");
    old.execSQL("ALTER TABLE shots DROP COLUMN hit");
    old.execSQL("ALTER TABLE sessions DROP COLUMN bow_id");
    old.setVersion(21);
    old.close();

    ShotgunSession pairs = ShotgunMotionFeed.savedPairs(1);
    // The saved shotgun pair's first shot reads back from this store with hitFlag 1.
    assertEquals(1, ((ShotgunShot) Session.findById(pairs.sqlId).getShots().get(0)).hitFlag);
    ArcherySession ends = (ArcherySession) Session.forGunType(4);
    ends.gunType = 4;
    ends.bowId = "4_Hoyt_Formula";
    ends.saveLocally(DatabaseHelper.getInstance().getWritableDatabase());
    // The bow id saved on an archery session is read back from the same store.
    assertEquals("4_Hoyt_Formula", ((ArcherySession) Session.findById(ends.sqlId)).bowId);
  }
}
