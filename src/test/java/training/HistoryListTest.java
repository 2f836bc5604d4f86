package training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import app.training.SessionFilter;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import java.util.concurrent.TimeUnit;
import backend.ServerRule;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The history tab's session list, swipe to delete, tap to review. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {
  private MainActivity main;
  private BaseHistoryFragment history;
  private RecyclerView list;
  private int sessionId;

  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionFilter.singleDrillId = -1; // a static that TestSupport does not clear (a drill's history sets it)
  }

  /** A recorded session, then the main screen's history tab. */
  private void open() {
    sessionId = SessionData.record(0.1f, 0.2f);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onRetake(); // the menu's history tab
    shadowOf(Looper.getMainLooper()).idle();
    history = (BaseHistoryFragment) main.getSupportFragmentManager().findFragmentByTag("history");
    list = history.getView().findViewById(R.id.history_list);
    // the stats card's time window: "All" (the default month ends at this very second, exclusive,
    // which a session recorded a moment ago can share)
    RecyclerView window = row(0).findViewById(R.id.time_window_toggle);
    // A RecyclerView creates its child views only once it has been measured and laid out; without
    // this, getChildAt(7) has nothing to return.
    window.measure(0, 0);
    window.layout(0, 0, 1080, 100);
    window.getChildAt(7).performClick();
  }

  private android.view.View row(int position) {
    // The list is laid out 4000 px tall so that all three rows are bound;
    // findViewHolderForAdapterPosition returns null for a position that has not been bound.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void swipedSessionIsDeletedFiveSecondsLater() {
    open();
    assertEquals(3, list.getAdapter().getItemCount()); // stats card, charts card, the session
    // Position 2 is the session row, below the stats card and the charts card.
    history.onSwiped(2);
    // The delete waits 5000 ms: the session still exists at 4900 ms and is gone 100 ms later.
    // Changing that delay breaks both waits.
    ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
    assertNotNull(Session.findById(sessionId));
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertNull(Session.findById(sessionId));
    // Only the two cards remain.
    assertEquals(2, list.getAdapter().getItemCount());
  }

  @Test
  public void tapOpensTheSessionForReview() {
    open();
    row(2).performClick();
    Intent review = shadowOf(main).getNextStartedActivity();
    assertEquals(ReviewSessionActivity.class.getName(), review.getComponent().getClassName());
    assertEquals(sessionId, review.getIntExtra(ReviewSessionActivity.EXTRA_SESSION, 0));
  }

  @Test
  public void secondSwipeOrTapUndoesTheDelete() {
    open();
    // The second swipe on a pending row cancels it. Six seconds later, past the 5 s delay, the
    // session is still there.
    history.onSwiped(2);
    history.onSwiped(2);
    ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
    assertNotNull(Session.findById(sessionId));

    history.onSwiped(2);
    row(2).performClick(); // a pending row's tap undoes, it does not open the review
    ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
    assertNotNull(Session.findById(sessionId));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void leavingTheTabDeletesAtOnceAndAGuestsServerDeleteWaits() {
    open();
    String stamp = Session.findById(sessionId).stamp;
    history.onSwiped(2);
    // Leaving for the train tab while a delete is pending deletes the session at once, without
    // waiting out the 5 s.
    main.onTrainSelected();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(Session.findById(sessionId));
    // a guest is not known to the server, so the delete waits in the queue
    assertEquals(stamp, PrefsStore.getJsonArray("session_stamps_to_delete").optString(0));
  }

  @Test
  public void signedInTheDeleteReachesTheServer() {
    JSONObject kim = backend.signIn("kim");
    open(); // the main screen syncs the new session up
    String stamp = Session.findById(sessionId).stamp;
    // The server holds the session before the swipe, so the count of 0 afterwards shows the server
    // delete took effect.
    assertEquals(1, backend.call(kim, "magic-sync/").optJSONArray("sessions").length());
    history.onSwiped(2);
    // Exactly 5000 ms, the point at which the tests above expect the delete to have happened.
    ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
    assertEquals(stamp, backend.server.received("delete-sessions").get(0).optJSONArray("session_stamps").optString(0));
    assertEquals(0, backend.call(kim, "magic-sync/").optJSONArray("sessions").length());
    // A signed-in delete leaves nothing queued for later.
    assertEquals(0, PrefsStore.getJsonArray("session_stamps_to_delete").length());
  }
}
