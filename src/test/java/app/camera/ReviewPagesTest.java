/*
 * Opens ReviewSessionActivity for one saved three-shot session in two ways, from its history card
 * and from a group member's profile, and checks the TracePagerFragment it hosts. setUp records the
 * session and resets the data controller, so the review shows only the stored session and not a
 * live drill. Each test then selects pager tabs by name and idles before reading the page
 * fragment's views.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.MainScreen;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.fragments.ShotTraceFragment;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shot pages of a saved session, opened for review from the history tab or from a group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReviewPagesTest {
  /**
   * Id returned by SessionData.record, used to look the session up for expected values.
   */
  private int sessionId;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    sessionId = SessionData.record(0.1f, 0.2f, 0.4f);
    app.core.DataController.getInstance().resetSession(); // the train screen's Reset: the drill starts afresh
    // Advances the main looper one second so work posted after the recording runs before any
    // screen is built.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
  }

  private static TracePagerFragment pages(ReviewSessionActivity review) {
    // The pager sits in the review's screens_container; both tests reach its pages through it.
    return (TracePagerFragment) review.getSupportFragmentManager().findFragmentById(R.id.screens_container);
  }

  @Test
  public void historyCardOpensTheSessionsOwnPages() {
    MainActivity main = Screens.main();
    RecyclerView list = MainScreen.tapTab(main, 1).getView().findViewById(R.id.history_list);
    // Position 2 is the first session card, after the stats and charts cards; scrolling first
    // gives it a view holder.
    list.scrollToPosition(2);
    idle();
    list.findViewHolderForAdapterPosition(2).itemView.performClick();
    Intent open = shadowOf(main).getNextStartedActivity();
    ReviewSessionActivity review = MainScreen.start(ReviewSessionActivity.class, open);
    TracePagerFragment pager = pages(review);
    assertEquals(4, pager.pager.getAdapter().getCount()); // no live trace for a saved session

    pager.selectTab("DRILL");
    idle();
    View drill = Screens.child(pager, ShotDrillFragment.class).getView();
    RecyclerView steps = drill.findViewById(R.id.steps_list);
    assertEquals(4, steps.getAdapter().getItemCount()); // the header row and three shots
    assertEquals(View.GONE, drill.findViewById(R.id.button_filler).getVisibility());
    // For a saved session the drill page shows the spacer in place of the filler button.
    assertEquals(View.VISIBLE, drill.findViewById(R.id.space_filler).getVisibility());


    pager.selectTab("SPIDER");
    idle();
    View spider = Screens.child(pager, ShotSpiderFragment.class).getView();
    // The expected score is the stored session's average, formatted with the default locale as the
    // page does.
    assertEquals(String.format(java.util.Locale.getDefault(), "%.1f", Session.findById(sessionId).averageScore),
        ((android.widget.TextView) spider.findViewById(R.id.scoreField)).getText().toString());
  }

  @Test
  public void aMembersSessionRefusesShotDeletion() throws Exception {
    JSONObject json = Session.findById(sessionId).toJson();
    // An owner key is set on the session so the review treats it as another user's session.
    json.put("user_pk", 42);
    // what a group member's profile does before it opens the review (ViewUserActivity)
    PrefsStore.putString("session_obj", json.toString());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class)
        .putExtra(ReviewSessionActivity.EXTRA_IS_GROUPS, true)
        .putExtra(ReviewSessionActivity.EXTRA_USERNAME, "sam");
    // With the group extras set, the review loads the session stored under session_obj.
    ReviewSessionActivity review = MainScreen.start(ReviewSessionActivity.class, intent);
    TracePagerFragment pager = pages(review);
    pager.selectTab("TRACE");
    idle();
    ShotTraceFragment trace = Screens.child(pager, ShotTraceFragment.class);
    trace.getView().findViewById(R.id.shot_list); // the trace page shows the member's shots
    View delete = trace.getView().findViewById(R.id.button_delete);
    // Selecting the first shot is what shows the delete button; the callback is called directly,
    // not through a tap.
    trace.onCurrentShotChanged((app.training.Shot) pager.getSession().getShots().get(0));
    assertEquals(View.VISIBLE, delete.getVisibility());
    delete.performClick();
    idle();
    // Deletion is refused with a dialog, and the session still holds all three shots.
    assertTrue(Screens.dialogText().contains(review.getString(R.string.session_cannot_delete_shot)));
    assertEquals(3, pager.getSession().getShots().size());
  }
}
