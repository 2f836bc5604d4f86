/*
 * Drives the archery review shell opened on sessions recorded by ArcheryRecording: the tab host,
 * its four-entry tab strip, the strip of ends and the dialogs for deleting an end. The shared
 * ArcheryController holds the session on screen and the current end, so tests read selections and
 * deletions back from it and from the Session store. The last test builds the screen from a
 * session saved as JSON in preferences, the path taken for another user's session.
 */
package com.velrazo.croberts.mantis.fragments.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import app.util.PrefsStore;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The archery review shell, reached by reviewing a stored archery session. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryScreensTest {
  /**
   * Kept in a field so tests can read strings and dialogs from the activity.
   */
  private ReviewSessionActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /**
   * Records a session with the given number of ends, opens it and returns the shell fragment in
   * the screens container.
   */
  private ArcheryScreensFragment open(int ends) {
    activity = ArcheryRecording.review(ends);
    return (ArcheryScreensFragment)
        activity.getSupportFragmentManager().findFragmentById(R.id.screens_container);
  }

  @Test
  public void reviewShowsTabsAndEndStripAndSelectsAnEnd() {
    ArcheryScreensFragment screens = open(3);
    View root = screens.getView();
    FragmentTabHost tabs = root.findViewById(R.id.tab_host);
    // The shell opens on the trace tab.
    assertEquals("trace", tabs.getCurrentTabTag());
    RecyclerView tabStrip = root.findViewById(R.id.tabs);
    assertEquals(4, tabStrip.getAdapter().getItemCount());
    RecyclerView ends = root.findViewById(R.id.shots);
    // Each end gets its own child row, three here for three ends.
    assertEquals(3, ends.getChildCount());

    ends.getChildAt(0).findViewById(R.id.shot1).performClick();
    assertSame(ArcheryController.getInstance().getEnd(0), ArcheryController.getInstance().getCurrentEnd());

    // The third strip entry switches the host to the timer tab once the posted tab change runs.
    tabStrip.getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("timer", tabs.getCurrentTabTag());
  }

  @Test
  public void longPressDeletesAnEndButNotTheLastOne() {
    ArcheryScreensFragment screens = open(2);
    RecyclerView ends = screens.getView().findViewById(R.id.shots);
    // A long-press on the first end asks whether to report it as not shot; confirming deletes it.
    ends.getChildAt(0).findViewById(R.id.shot1).performLongClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.report_not_shot), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
    confirm.findViewById(R.id.button_okay).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ends.getAdapter().getItemCount());
    int id = ArcheryController.getInstance().getSession().sqlId;
    // The stored session now holds a single shot entry, matching the single end left.
    assertEquals(1, Session.findById(id).getShots().size());

    // With only one end left, the long-press shows the cannot-delete dialog and nothing is
    // removed.
    ends.getChildAt(0).findViewById(R.id.shot1).performLongClick();
    Dialog refusal = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.cannot_delete), ((TextView) refusal.findViewById(R.id.title)).getText().toString());
    assertEquals(1, Session.findById(id).getShots().size());
  }

  @Test
  public void anotherUsersSessionFromGroupsIsReviewedWithoutTheStar() {
    // what ViewUserActivity does: the member's session as JSON in session_obj, then the intent
    Session member = Session.findById(ArcheryRecording.record(2));
    // The preference must be written before the activity is built.
    PrefsStore.putString("session_obj", member.toJson().toString());
    Intent intent = new Intent().putExtra(ReviewSessionActivity.EXTRA_IS_GROUPS, true)
        .putExtra(ReviewSessionActivity.EXTRA_USERNAME, "sam");
    activity = Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screens_container)
        instanceof ArcheryScreensFragment);
    // A session opened this way is marked pending on the controller and keeps both of its ends.
    assertTrue(ArcheryController.getInstance().pending);
    assertEquals(2, ArcheryController.getInstance().getEndCount());
    // Another user's session shows no star button.
    assertEquals(View.GONE, activity.findViewById(R.id.button_star).getVisibility());
  }
}
