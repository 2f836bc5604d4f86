/*
 * Tests EditSessionActivity built straight from an intent whose "session" extra holds a session
 * recorded by SessionData. The tests check that gun and hand choices are saved at once and rescore
 * the shots, that the note and firearm buttons start their screens, that a drill can rule out a
 * gun type, and that a deleted session makes the screen close.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.core.DataController;
import app.training.Drill;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Editing a stored session. The review screen opens it only in builds that allow editing
 * (BuildFlags.canEditSessions(), off in a release build), with this intent.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSessionActivityTest {
  private int sessionId;
  private EditSessionActivity edit;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    // A session with two shots, whose id each test uses to read the saved session back.
    sessionId = SessionData.record(0.1f, 0.2f);
    edit = Robolectric.buildActivity(EditSessionActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditSessionActivity.class).putExtra("session", sessionId))
        .setup().get();
  }

  /**
   * The list has children only after measure and layout, here 1080 wide and 300 high.
   */
  private RecyclerView laidOut(int id) {
    RecyclerView list = edit.findViewById(id);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 300);
    return list;
  }

  @Test
  public void rifleRescoresTheShotsAndSavesThem() {
    float pistolAverage = Session.findById(sessionId).averageScore;
    // Child 1 of gun_settings is the rifle, which gives gunType 1.
    laidOut(R.id.gun_settings).getChildAt(1).performClick();
    Session saved = Session.findById(sessionId);
    assertEquals(1, saved.gunType);
    // a rifle's movement counts double, so both shots score lower
    assertTrue(saved.averageScore < pistolAverage - 10);
    // The score label shows the saved average with one decimal.
    assertEquals(String.format("%.1f", saved.averageScore),
        ((TextView) edit.findViewById(R.id.session_score)).getText().toString());
  }

  @Test
  public void handIsSavedAndNoteAndFirearmLeadToTheirScreens() {
    boolean right = Session.findById(sessionId).rightHanded;
    // Child 0 is left and child 1 is right, so this taps the hand the session does not have.
    laidOut(R.id.hand_settings).getChildAt(right ? 0 : 1).performClick();
    assertEquals(!right, Session.findById(sessionId).rightHanded);

    assertEquals(edit.getString(R.string.no_note_found),
        ((TextView) edit.findViewById(R.id.edit_session_note)).getText().toString());
    edit.findViewById(R.id.button_notes_edit_session).performClick();
    assertEquals(NotesActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    edit.findViewById(R.id.select_firearm).performClick();
    Intent arsenal = shadowOf(edit).getNextStartedActivity();
    assertEquals(ArsenalMakeActivity.class.getName(), arsenal.getComponent().getClassName());
    // The firearm picker receives this session's id.
    assertEquals(sessionId, arsenal.getIntExtra("session", 0));
  }

  @Test
  public void gunTypeTheDrillDoesNotAllowCannotBeChosen() {
    // Drill 14 is made the detection controller before recording, so the new session belongs to
    // it.
    DataController.getInstance().setDetectionController(Drill.getById(14)); // dry fire only
    int dryOnly = SessionData.record(0.1f);
    edit = Robolectric.buildActivity(EditSessionActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditSessionActivity.class).putExtra("session", dryOnly))
        .setup().get();
    View rifle = laidOut(R.id.gun_settings).getChildAt(1);
    // The rifle option is dimmed to alpha 0.2, and tapping it leaves gunType at 0.
    assertEquals(0.2f, rifle.getAlpha(), 0.01f);
    rifle.performClick();
    assertEquals(0, Session.findById(dryOnly).gunType);
  }

  @Test
  public void deletedSessionCloses() {
    Session.findById(sessionId).deleteLocal(false);
    // Deleting the session does not close a screen that is already open; only a screen built
    // afterwards finishes during setup.
    assertFalse(edit.isFinishing());
    edit = Robolectric.buildActivity(EditSessionActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), EditSessionActivity.class).putExtra("session", sessionId))
        .setup().get();
    assertTrue(edit.isFinishing());
  }
}
