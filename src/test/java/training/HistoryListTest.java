package training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 17: the history tab's session list, swipe to delete, tap to review. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {
  private MainActivity main;
  private BaseHistoryFragment history;
  private RecyclerView list;
  private int sessionId;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    sessionId = SessionData.record(0.1f, 0.2f);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onRetake(); // the menu's history tab
    shadowOf(Looper.getMainLooper()).idle();
    history = (BaseHistoryFragment) main.getSupportFragmentManager().findFragmentByTag("history");
    list = history.getView().findViewById(R.id.history_list);
  }

  private android.view.View row(int position) {
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void swipedSessionIsDeletedFiveSecondsLater() {
    assertEquals(3, list.getAdapter().getItemCount()); // stats card, charts card, the session
    history.onSwiped(2);
    ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
    assertNotNull(Session.findById(sessionId));
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertNull(Session.findById(sessionId));
    assertEquals(2, list.getAdapter().getItemCount());
  }

  @Test
  public void tapOpensTheSessionForReview() {
    row(2).performClick();
    Intent review = shadowOf(main).getNextStartedActivity();
    assertEquals(ReviewSessionActivity.class.getName(), review.getComponent().getClassName());
    assertEquals(sessionId, review.getIntExtra(ReviewSessionActivity.EXTRA_SESSION, 0));
  }

  @Test
  public void secondSwipeOrTapUndoesTheDelete() {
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
  public void leavingTheTabDeletesAtOnceAndQueuesTheServerDelete() {
    String stamp = Session.findById(sessionId).stamp;
    history.onSwiped(2);
    main.onTrainSelected();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(Session.findById(sessionId));
    // offline, the server delete waits in the queue
    assertEquals(stamp, PrefsStore.getJsonArray("session_stamps_to_delete").optString(0));
  }
}
