/*
 * Checks the shot comparison picker and the star-with-notes flow, both opened from the full trace
 * of a two-end review. dialogs gets the trace fragment's child manager, where both dialogs are
 * added under the tags "compare" and "shot_notes". A reference is set by tapping a row in the
 * bundled list and dropped by tapping the same row again. Done dismisses the picker and leaves the
 * chosen shot saved. Starring with notes copies the end into the "MINE" list, and starring again
 * removes it.
 */
package archery.ui2;

import static archery2.ArcheryRecording.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.util.PrefsStore;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import archery2.ArcheryShot;
import archery2.ShotComparisonManager;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shot comparison picker and the star with notes, from the full trace. */
@RunWith(RobolectricTestRunner.class)
public class ShotComparisonTest {
  private ReviewSessionActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    activity = ArcheryRecording.review(2);
  }

  /** The trace fragment's dialogs live in the trace stack's child manager. */
  private FragmentManager dialogs() {
    Fragment screens = activity.getSupportFragmentManager().findFragmentById(R.id.screens_container);
    return screens.getChildFragmentManager().findFragmentByTag("trace").getChildFragmentManager();
  }

  private static void click(Fragment dialog, int id) {
    dialog.getView().findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void pickingABundledShotMakesItTheReference() {
    tap(activity, R.id.button_compare);
    ShotComparisonFragment picker = (ShotComparisonFragment) dialogs().findFragmentByTag("compare");
    // Opening the picker marks the compare explanation as seen.
    assertTrue(PrefsStore.getBoolean("ARCHERY_EXPLAINED_COMPARE", false));
    click(picker, R.id.button_mantis_shots);
    RecyclerView list = picker.getView().findViewById(R.id.list_compare);
    // The bundled list has three shots.
    assertEquals(3, list.getAdapter().getItemCount());

    row(list, 1).performClick();
    // Tapping row 1 makes it the current reference and shows its selected marker.
    assertNotNull(ShotComparisonManager.getInstance().getCurrent());
    assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.view_selected).getVisibility());
    // tapping the reference again drops it
    row(list, 1).performClick();
    assertNull(ShotComparisonManager.getInstance().getCurrent());
    // Dropping the reference also leaves no saved shot.
    assertFalse(ShotComparisonManager.hasSavedShot());

    row(list, 2).performClick();
    click(picker, R.id.button_done);
    // Done removes the picker fragment, and the shot picked from row 2 can then be loaded as the
    // saved shot.
    assertNull(dialogs().findFragmentByTag("compare"));
    assertNotNull(ShotComparisonManager.loadSavedShot());
  }

  /** A row of a dialog's list, after laying the list out (dialogs get no layout pass here). */
  private static View row(RecyclerView list, int index) {
    // A measure spec of 0 is unspecified, and the fixed 320 by 800 layout makes the RecyclerView
    // create its rows. Without this pass, getChildAt would find no rows.
    list.measure(0, 0);
    list.layout(0, 0, 320, 800);
    return list.getChildAt(index);
  }

  @Test
  public void starWithNotesSavesTheEndToMyShots() {
    ArcheryShot end = ArcheryController.getInstance().getCurrentEnd();
    tap(activity, R.id.button_star);
    ShotNotesFragment notes = (ShotNotesFragment) dialogs().findFragmentByTag("shot_notes");
    ((EditText) notes.getView().findViewById(R.id.input_notes)).setText("steady hold");
    click(notes, R.id.button_submit);

    // The saved copy keeps the end's shotId and the typed notes, and it also gains a time_stamp.
    assertTrue(ShotComparisonManager.isSavedShot(end));
    ArcheryShot mine = (ArcheryShot) ShotComparisonManager.getShots("MINE").get(0);
    assertEquals(end.shotId, mine.shotId);
    assertEquals("steady hold", mine.extras.optString("notes"));
    assertTrue(mine.extras.has("time_stamp"));

    // starring it again takes it out of My Shots
    tap(activity, R.id.button_star);
    // A second star removes the end from the saved shots.
    assertFalse(ShotComparisonManager.isSavedShot(end));
  }
}
