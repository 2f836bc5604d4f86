package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.camera.TracePagerFragment;
import app.training.Session;
import app.util.PrefsStore;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: reviewing one session, opened from history (by id) or from groups (as JSON). */
@RunWith(RobolectricTestRunner.class)
public class ReviewSessionActivityTest {
  private int sessionId;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    sessionId = SessionData.record(0.1f, 0.2f);
  }

  private ReviewSessionActivity open(Intent intent) {
    ReviewSessionActivity review = Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().get();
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
    assertEquals(sessionId, pages.getSession().sqlId);
    assertEquals(2, pages.getSession().getShots().size());
    assertEquals(Utilities.dateTimeFormat.format(review.session.getTimeStamp()), review.getTitle().toString());
  }

  @Test
  public void unknownSessionCloses() {
    assertTrue(open(fromHistory(sessionId + 1)).isFinishing());
  }

  @Test
  public void ownerNotesOpenTheNotesEditorOfTheSession() {
    ReviewSessionActivity review = open(fromHistory(sessionId));
    review.findViewById(R.id.button_notes).performClick();
    Intent notes = shadowOf(review).getNextStartedActivity();
    // a release build edits notes only (BuildFlags.canEditSessions() is off)
    assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
    assertEquals(sessionId, notes.getIntExtra("session", 0));
  }

  @Test
  public void memberSessionIsReadOnly() throws Exception {
    JSONObject json = Session.findById(sessionId).toJson();
    json.put("user_pk", 42).put("notes", "wind from the left");
    ReviewSessionActivity review = open(fromGroups(json));
    assertEquals("sam", review.getTitle().toString().split(" : ")[0]);
    assertTrue(review.session.skipSave);
    review.findViewById(R.id.button_notes).performClick();
    assertNull(shadowOf(review).getNextStartedActivity());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("wind from the left", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
  }

  @Test
  public void memberSessionWithoutShotsClosesWhenOffline() throws Exception {
    JSONObject json = Session.findById(sessionId).toJson();
    json.remove("shots");
    json.put("user_pk", 42);
    ReviewSessionActivity review = open(fromGroups(json));
    assertTrue(review.isFinishing());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
  }
}
