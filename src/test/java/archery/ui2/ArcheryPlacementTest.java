/*
 * Checks arrow placement on the target face of a two-end archery review. Setup opens the review,
 * selects the tab at index 3, which holds the coordinate view, and idles the looper so that the
 * tab is shown. drag sends a down event at the view's centre, four moves and an up event, then
 * idles. The review opens locked, so only a drag made after tapping the lock button sets the end's
 * score. The score then shows in the label and is added to the stored session's totals.
 */
package archery.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Session;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import archery2.ArcheryShot;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placing and scoring an arrow on the target face of an archery review. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryPlacementTest {
  private ReviewSessionActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    activity = ArcheryRecording.review(2);
    RecyclerView tabs = activity.findViewById(R.id.tabs);
    tabs.getChildAt(3).performClick();
    // Idling lets the tab's fragment work finish before a test looks for its views.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A finger dragged on the coordinate view from its centre by (dx, dy), then lifted. */
  private void drag(float dx, float dy) {
    View coordinate = activity.findViewById(R.id.view_coordinate);
    float x = coordinate.getWidth() / 2f, y = coordinate.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    coordinate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Each move advances by a quarter of the offset, 20 ms apart, so dx 30 gives x offsets of 7.5,
    // 15, 22.5 and 30. The up event lands on the final point at 100 ms.
    for (int i = 1; i <= 4; i++) {
      coordinate.dispatchTouchEvent(
          MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
    }
    coordinate.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void unlockedDragScoresTheEndAndTotalsTheSession() {
    // a reviewed session opens locked: a drag places nothing
    drag(30, 20);
    ArcheryShot end = ArcheryController.getInstance().getCurrentEnd();
    // -1 stands for "no target_score written yet".
    assertEquals(-1, end.extras.optInt("target_score", -1));

    ArcheryRecording.tap(activity, R.id.button_lock);
    drag(30, 20);
    int score = end.extras.optInt("target_score", -1);
    assertTrue(score > 0);
    // The score label shows the score as a plain integer string.
    assertEquals(String.valueOf(score), ((TextView) activity.findViewById(R.id.label_score)).getText().toString());

    // The session is read back from the database by its sqlId, so the totals checked are the ones
    // that were written to the store.
    Session stored = Session.findById(ArcheryController.getInstance().getSession().sqlId);
    assertEquals(score, stored.extras.optInt("total_score"));
    assertEquals(1, stored.extras.optInt("total_arrows"));
  }
}
