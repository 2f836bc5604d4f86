/*
 * Checks the session review screen on its two entry paths. History passes a local SQL id as an
 * extra; groups writes the member's session JSON to session_obj and sets the groups and username
 * extras. The open helper builds the activity and drains the main looper, so loading posted during
 * setup has finished before assertions. Tests read the TracePagerFragment in screens_container,
 * the title, started intents and dialogs. The sync tests upload a session as another account,
 * count get-session requests, and use shotRows to compare the shots table before and after.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;
import app.camera.TracePagerFragment;
import app.training.DatabaseHelper;
import app.training.Session;
import app.util.PrefsStore;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import app.training.Account;
import backend.ServerRule;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reviewing one session, opened from history (by id) or from groups (as JSON). */
@RunWith(RobolectricTestRunner.class)
public class ReviewSessionActivityTest {
  /**
   * SQL id of the session recorded in setUp; the first test expects it to have two shots.
   */
  private int sessionId;

  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
    // Two values are recorded here, and storedSessionShowsOnTheTracePagesOfItsDrill counts two
    // shots on the pager.
    sessionId = SessionData.record(0.1f, 0.2f);
  }

  private ReviewSessionActivity open(Intent intent) {
    ReviewSessionActivity review = Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().get();
    // Draining the looper after setup lets work the activity posted while starting finish before
    // any assertion.
    shadowOf(Looper.getMainLooper()).idle();
    return review;
  }

  /** The intent of the history list (BaseHistoryFragment.openReviewSession). */
  private Intent fromHistory(int id) {
    return new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class)
        .putExtra(ReviewSessionActivity.EXTRA_SESSION, id);
  }

  /** What ViewUserActivity does: the member's session as JSON in session_obj, then the intent. */
  private Intent fromGroups(JSONObject session) {
    // The JSON goes into preferences rather than the intent, so it must be written before the
    // activity is built and reads it.
    PrefsStore.putString("session_obj", session.toString());
    return new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class)
        .putExtra(ReviewSessionActivity.EXTRA_IS_GROUPS, true)
        .putExtra(ReviewSessionActivity.EXTRA_USERNAME, "sam");
  }

  @Test
  public void storedSessionShowsOnTheTracePagesOfItsDrill() {
    ReviewSessionActivity review = open(fromHistory(sessionId));
    assertFalse(review.isFinishing());
    TracePagerFragment pages = (TracePagerFragment)
        review.getSupportFragmentManager().findFragmentById(R.id.screens_container);
    // The pager holds the same session, by SQL id, with both recorded shots.
    assertEquals(sessionId, pages.getSession().sqlId);
    assertEquals(2, pages.getSession().getShots().size());
    // The title is the session's time stamp formatted with Utilities.dateTimeFormat.
    assertEquals(Utilities.dateTimeFormat.format(review.session.getTimeStamp()), review.getTitle().toString());
  }

  @Test
  public void unknownSessionCloses() {
    // An id one past the recorded one is expected to have no row, so the screen finishes.
    assertTrue(open(fromHistory(sessionId + 1)).isFinishing());
  }

  @Test
  public void ownerNotesOpenTheNotesEditorOfTheSession() {
    ReviewSessionActivity review = open(fromHistory(sessionId));
    review.findViewById(R.id.button_notes).performClick();
    // For the owner, the notes button starts the editor instead of showing a dialog, and the
    // intent carries the id under "session".
    Intent notes = shadowOf(review).getNextStartedActivity();
    // a release build edits notes only (BuildFlags.canEditSessions() is off)
    assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
    assertEquals(sessionId, notes.getIntExtra("session", 0));
  }

  @Test
  public void memberSessionIsReadOnly() throws Exception {
    JSONObject json = Session.findById(sessionId).toJson();
    // Adding a user_pk and notes makes this a member's session; the title is expected to start
    // with the username, before the " : " separator.
    json.put("user_pk", 42).put("notes", "wind from the left");
    ReviewSessionActivity review = open(fromGroups(json));
    assertEquals("sam", review.getTitle().toString().split(" : ")[0]);
    // A member's session is marked skipSave, and its notes button shows the notes in a dialog
    // instead of starting the editor.
    assertTrue(review.session.skipSave);
    review.findViewById(R.id.button_notes).performClick();
    assertNull(shadowOf(review).getNextStartedActivity());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("wind from the left", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
  }

  @Test
  public void memberSessionWithoutShotsClosesWhenOffline() throws Exception {
    SessionData.offline();
    JSONObject json = Session.findById(sessionId).toJson();
    // Without shots, the screen must fetch them; offline that fails, so it finishes and shows the
    // no_internet toast.
    json.remove("shots");
    json.put("user_pk", 42);
    ReviewSessionActivity review = open(fromGroups(json));
    assertTrue(review.isFinishing());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sessionSyncedFromAnotherPhoneFetchesItsShots() throws Exception {
    // Signs in a second account on the server; the returned handle is used to call the sync
    // endpoint as that user.
    JSONObject kim = backend.signIn("kim");
    // what another phone of kim's uploaded: this session, with its shots
    JSONObject json = Session.findById(sessionId).toJson().put("stamp", "phone-2").put("pk", 0);
    Session.findById(sessionId).deleteLocal(false);
    backend.call(kim, "magic-sync/", "sessions", new JSONArray().put(json));
    // Syncing the current account brings the session down; the assertion below shows it arrives
    // with zero shots.
    Account.getCurrent().sync(null); // comes down without its shots
    // Idle so the sync's posted results are applied before the query.
    shadowOf(Looper.getMainLooper()).idle();
    Session synced = (Session) Session.queryWhere("stamp = 'phone-2'").get(0);
    assertEquals(0, synced.getShots().size());

    ReviewSessionActivity review = open(fromHistory(synced.sqlId));
    assertFalse(review.isFinishing());
    // Opening the screen makes exactly one get-session request, after which the pager has both
    // shots.
    assertEquals(1, backend.server.received("get-session").size());
    TracePagerFragment pages = (TracePagerFragment)
        review.getSupportFragmentManager().findFragmentById(R.id.screens_container);
    assertEquals(2, pages.getSession().getShots().size());
  }

  /** A session whose server copy has no shots keeps the shot rows it came down with. */
  @Test
  public void sessionWhoseServerCopyHasNoShotsKeepsItsStoredShots() throws Exception {
    JSONObject kim = backend.signIn("kim");
    // another phone of kim's uploaded this session with shot summaries only
    JSONObject json = Session.findById(sessionId).toJson().put("stamp", "phone-2").put("pk", 0);
    // Moving shots into shot_summaries leaves the server copy with no shots array.
    json.put("shot_summaries", json.remove("shots"));
    Session.findById(sessionId).deleteLocal(false);
    backend.call(kim, "magic-sync/", "sessions", new JSONArray().put(json));
    Account.getCurrent().sync(null);
    shadowOf(Looper.getMainLooper()).idle();
    Session synced = (Session) Session.queryWhere("stamp = 'phone-2'").get(0);
    // Unlike the previous test, the synced session already has two shot rows stored locally.
    assertEquals(2, synced.getShots().size());
    // Snapshot of the rows taken before opening, to compare after the get-session call.
    String stored = shotRows(synced.sqlId);

    open(fromHistory(synced.sqlId));
    assertEquals(1, backend.server.received("get-session").size());
    // The rows are unchanged: a server copy without shots does not replace the stored ones.
    assertEquals(stored, shotRows(synced.sqlId));
  }

  /** The session's rows of the shots table, as text. */
  private static String shotRows(int sqlId) {
    // sqlId is an int, so concatenating it gives a plain number; score, angle and pitch are read
    // as strings, so the text shows the values as stored.
    Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
        .rawQuery("SELECT id, score, angle, pitch FROM shots WHERE session_id = " + sqlId, null);
    StringBuilder rows = new StringBuilder();
    while (cursor.moveToNext()) {
      // One line per row: id, score, angle and pitch, separated by spaces.
      rows.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append(' ')
          .append(cursor.getString(2)).append(' ').append(cursor.getString(3)).append('\n');
    }
    cursor.close();
    return rows.toString();
  }
}
