/*
 * Opens ReviewSessionActivity on shotgun sessions built by ShotgunMotionFeed.savedPairs, as the
 * history list does. The tests check the shell strip, the problems label and its dialog, trace
 * playback, deleting a shot, toggling a hit and setting a station on the score tab, and hiding
 * pairs on the compare tab. A last test reopens a session as a group member's and checks that it
 * cannot be changed. Every click is followed by idle() so that posted UI updates land before the
 * assertions read views or the store.
 */
package app.shotgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunMotionFeed;
import app.shotgun2.ShotgunSession;
import app.shotgun2.ShotgunShot;
import app.training.Session;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunTraceAggregateView;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunTraceView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A stored shotgun session reviewed from history: the shell strip and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShotgunScreensTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /** Opened as the history list opens a session (or, with isGroups, a group member's). */
  private static ReviewSessionActivity review(Session session, boolean isGroups) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class);
    // Only the session's sqlId is passed, so the activity has to read the session back from the
    // store, which is why savedPairs saves it first.
    intent.putExtra(ReviewSessionActivity.EXTRA_SESSION, session.sqlId);
    intent.putExtra(ReviewSessionActivity.EXTRA_IS_GROUPS, isGroups);
    // setup() takes the activity through create, start and resume, and idle() then drains any work
    // posted during those steps.
    ReviewSessionActivity activity = Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().get();
    idle();
    return activity;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tab(ReviewSessionActivity activity, int index) {
    RecyclerView tabs = activity.findViewById(R.id.tabs);
    // Tabs are clicked by child position, so the tab row must already be laid out. A tab that is
    // not laid out gives null and a NullPointerException.
    tabs.getChildAt(index).performClick();
    idle();
  }

  private static String text(View root, int id) {
    // Reads a TextView's current text as a String; it throws if the id is missing or is not a
    // TextView.
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void reviewShowsThePairsAndTheTraceOfTheChosenShot() {
    ReviewSessionActivity activity = review(ShotgunMotionFeed.savedPairs(1), false);
    RecyclerView tabs = activity.findViewById(R.id.tabs);
    assertEquals(3, tabs.getAdapter().getItemCount()); // no velocity tab: its setting is off
    // The heat tab is the one current when the activity opens.
    assertEquals("heat", ((FragmentTabHost) activity.findViewById(R.id.tab_host)).getCurrentTabTag());

    View pair = ((RecyclerView) activity.findViewById(R.id.shells)).getChildAt(0);
    // The first pair's row shows "2" for its second shot and "1 L" for the first position;
    // recordPairs gives both shots the letter L.
    assertEquals("2", text(pair, R.id.label_shot_2));
    assertEquals("1 L", text(pair, R.id.label_position_1));
    // Before a shot is picked, the problems label is empty.
    assertEquals("", text(activity.getWindow().getDecorView(), R.id.label_problems));

    // the first shot, read back from the store, still has its hook
    pair.findViewById(R.id.shot1).performClick();
    idle();
    // Clicking shot1 makes the shot with sequence 1 the controller's current motion, and its hook
    // shows as "Hooking".
    assertEquals(1, ShotgunController.getInstance().currentMotion.sequence);
    assertEquals("Hooking", text(activity.getWindow().getDecorView(), R.id.label_problems));
    activity.findViewById(R.id.button_problems).performClick();
    idle();
    RecyclerView problems = ShadowDialog.getLatestDialog().findViewById(R.id.list_problems);
    // The problems dialog lists exactly one item, the hook.
    assertEquals(1, problems.getAdapter().getItemCount());

    ShotgunTraceView trace = activity.findViewById(R.id.trace);
    assertFalse(trace.currentPair.motions.isEmpty());
    activity.findViewById(R.id.button_play).performClick();
    // The score is captured right after Play. 650 ms of clock must move it by exactly 20, so
    // changing the playback step or interval changes this number.
    int start = ShotgunController.getInstance().getScore();
    ShadowLooper.idleMainLooper(650, TimeUnit.MILLISECONDS);
    assertEquals(start + 20, (int) ShotgunController.getInstance().getScore());
  }

  @Test
  public void deletingTheCurrentShotRemovesItFromTheStore() {
    ShotgunSession session = ShotgunMotionFeed.savedPairs(1);
    ReviewSessionActivity activity = review(session, false);
    // Delete opens a confirmation dialog, and only its okay button removes the shot.
    activity.findViewById(R.id.button_delete).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
    idle();
    // One pair has two shots, so one remains in the store and the current motion falls back to
    // sequence 1.
    assertEquals(1, Session.findById(session.sqlId).getShots().size());
    assertEquals(1, ShotgunController.getInstance().currentMotion.sequence);
  }

  @Test
  public void scoreListTogglesAHitAndStoresTheStation() {
    ShotgunSession session = ShotgunMotionFeed.savedPairs(1);
    ReviewSessionActivity activity = review(session, false);
    tab(activity, 1);
    View list = activity.findViewById(R.id.list_shots);
    // Both shots start as hits, shown as "2/2". Tapping the first row's score image turns it into
    // a miss ("1/2"), which is stored as hitFlag 0.
    assertEquals("2/2", text(activity.getWindow().getDecorView(), R.id.label_score));
    ((RecyclerView) list).getChildAt(0).findViewById(R.id.image_score).performClick();
    idle();
    assertEquals("1/2", text(activity.getWindow().getDecorView(), R.id.label_score));

    // station "3" and then "--" (no station) for the current pair
    RecyclerView stations = activity.findViewById(R.id.list_stations);
    // Station row 3 is chosen first, then row 0; row 0 means no station and is stored as
    // shotPosition 0 on the pair's second shot.
    stations.getChildAt(3).performClick();
    idle();
    stations.getChildAt(0).performClick();
    idle();

    Session stored = Session.findById(session.sqlId);
    assertEquals(0, ((ShotgunShot) stored.getShots().get(0)).hitFlag);
    assertEquals(0, ((ShotgunShot) stored.getShots().get(1)).shotPosition);
  }

  @Test
  public void compareOverlaysTheOtherPairsUnlessFilteredOut() {
    // Two pairs give two traces in the aggregate and four rows in the shot list.
    ReviewSessionActivity activity = review(ShotgunMotionFeed.savedPairs(2), false);
    tab(activity, 2);
    ShotgunTraceAggregateView traces = activity.findViewById(R.id.trace);
    assertEquals(2, traces.aggregate.traces.size());
    RecyclerView shots = activity.findViewById(R.id.list_shots);
    assertEquals(4, shots.getAdapter().getItemCount());
    shots.getChildAt(0).performClick(); // shot 1 hides its pair
    idle();
    assertEquals(1, traces.aggregate.traces.size());
  }

  @Test
  public void aGroupMembersSessionIsReadOnly() {
    ShotgunSession session = ShotgunMotionFeed.savedPairs(1);
    // A foreign userPk is written to the store with updateLocal(false) before the session is
    // opened as a group member's.
    session.userPk = 77;
    session.updateLocal(false);
    ReviewSessionActivity activity = review(session, true);
    // Delete is INVISIBLE rather than GONE for a group member's session.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_delete).getVisibility());
    tab(activity, 1);
    RecyclerView stations = activity.findViewById(R.id.list_stations);
    stations.getChildAt(3).performClick();
    idle();
    // The station click is ignored, so the stored shotPosition keeps its recorded value of 1.
    assertEquals(1, ((ShotgunShot) Session.findById(session.sqlId).getShots().get(0)).shotPosition);
  }
}
