/*
 * Drives the notes screen through Robolectric against one locally recorded session, with the app
 * kept offline. Each test builds the activity from an intent, types into the notes field or clicks
 * rows of the tag list, then reads the result back from the stored Session and from the "tags"
 * preference array. setUp runs before every test, so each case starts after a reset with one fresh
 * session, whose id the tests pass as the "session" extra.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DataController;
import app.training.Session;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session's notes and the quick tags made from them. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
  /**
   * SQL id of the session recorded in setUp; the second test expects this session to also be the
   * one DataController currently holds.
   */
  private int sessionId;

  @Before
  public void setUp() {
    // The reset comes before offline() and record(), so it cannot undo them.
    TestSupport.reset();
    SessionData.offline();
    // The returned id feeds the intents and the Session lookups below.
    sessionId = SessionData.record(0.1f);
  }

  private NotesActivity open(Intent intent) {
    // setup() runs the activity lifecycle through resume, so views exist before findViewById;
    // get() returns the live activity.
    return Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
  }

  @Test
  public void savedNoteIsStoredAndItsShortLinesBecomeTags() {
    // the review screen's intent
    NotesActivity notes = open(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
        .putExtra("session", sessionId));
    ((EditText) notes.findViewById(R.id.notes_field))
        .setText("windy\nthe front sight drifted low after each shot");
    // Submit is expected to save the note and finish; the checks below cover both the stored text
    // and the derived tag list.
    notes.findViewById(R.id.submit_btn).performClick();
    assertTrue(notes.isFinishing());
    assertEquals("windy\nthe front sight drifted low after each shot", Session.findById(sessionId).notes);
    // Of the two lines, only the short one becomes a tag, so the array holds just windy; the long
    // sentence stays in the note but is not tagged.
    assertEquals("[\"windy\"]", PrefsStore.getJsonArray("tags").toString());
  }

  @Test
  public void fromTheTrainScreenItEditsTheSessionJustRecorded() {
    // TrainSettingsFragment opens notes without a session id
    NotesActivity notes = open(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class));
    // With no "session" extra, the activity uses DataController's current session, which here is
    // the one recorded in setUp.
    assertEquals(DataController.getInstance().session, notes.session);
    ((EditText) notes.findViewById(R.id.notes_field)).setText("dry run");
    notes.findViewById(R.id.submit_btn).performClick();
    assertEquals("dry run", Session.findById(sessionId).notes);
  }

  @Test
  public void tagTapAppendsItAndRemoveForgetsIt() {
    // Seeds two tags before opening, so the list shows windy at position 0 and cold at position 1.
    PrefsStore.putString2("tags", "[\"windy\",\"cold\"]");
    NotesActivity notes = open(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
        .putExtra("session", sessionId));
    RecyclerView tags = notes.findViewById(R.id.note_tags);
    // The RecyclerView creates child rows only after a measure and layout pass; without one,
    // getChildAt would find no rows.
    tags.measure(0, 0);
    tags.layout(0, 0, 1080, 200);
    // Tapping the name on row 1 appends cold and a newline to the empty notes field.
    tags.getChildAt(1).findViewById(R.id.tag_name).performClick();
    assertEquals("cold\n", ((EditText) notes.findViewById(R.id.notes_field)).getText().toString());
    // Removing row 0 drops windy from the stored array and leaves only cold.
    tags.getChildAt(0).findViewById(R.id.button_remove).performClick();
    assertEquals("[\"cold\"]", PrefsStore.getJsonArray("tags").toString());
  }
}
