/*
 * Opens an archery review of three ends and checks its phase timer tab. The test switches to the
 * third tab and reads the header column's phase labels. It then checks the timer list's average
 * row and one end's split and hold against the end held by ArcheryController. Finally it taps that
 * end to see it become the current end and the trace tab open.
 */
package archery.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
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

/** The phase timer tab of an archery review. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryTimerTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /**
   * Reads the text of a TextView, found by id inside one column.
   */
  private static String text(View column, int id) {
    return ((TextView) column.findViewById(id)).getText().toString();
  }

  @Test
  public void columnsShowEachEndsPhasesAndATapOpensItsTrace() {
    ReviewSessionActivity activity = ArcheryRecording.review(3);
    RecyclerView tabs = activity.findViewById(R.id.tabs);
    // The third tab is the timer tab.
    tabs.getChildAt(2).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // the header column names each phase beside its own bar
    View header = ((RecyclerView) activity.findViewById(R.id.list_headers)).getChildAt(0);
    assertEquals("Target", text(header, R.id.label_target));
    assertEquals("Hold", text(header, R.id.label_hold));
    assertEquals("Draw", text(header, R.id.label_draw));

    RecyclerView timers = activity.findViewById(R.id.list_timers);
    // An Avg row leads the list, followed by one row per end, so 3 ends give 4 rows.
    assertEquals(4, timers.getAdapter().getItemCount());
    assertEquals("Avg", text(timers.getChildAt(0), R.id.label_shot));
    View second = timers.getChildAt(2);
    assertEquals("#2", text(second, R.id.label_shot));
    assertEquals("60.0s", text(second, R.id.label_split));
    ArcheryShot end = ArcheryController.getInstance().getEnd(1);
    // The label shows the stored hold value divided by 100, to one decimal in the default locale,
    // so a stored 1234 shows as 12.3s.
    float hold = (float) end.extras.optDouble("archery_hold_time") / 100;
    assertEquals(String.format("%.1fs", hold), text(second, R.id.label_hold));

    second.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(end, ArcheryController.getInstance().getCurrentEnd());
    FragmentTabHost host = activity.findViewById(R.id.tab_host);
    // The tap sets the current end and switches the tab host to the trace tab.
    assertEquals("trace", host.getCurrentTabTag());
  }
}
