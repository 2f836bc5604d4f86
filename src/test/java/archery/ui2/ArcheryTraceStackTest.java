/*
 * Checks the trace tab of a three-end archery review: its labels, the pin playback, the help
 * dialog and the hold and release phase tabs. stack finds the trace stack fragment under the tag
 * "trace" in the child manager of the screens container, and the phase fragments sit one level
 * further down. Taps go through ArcheryRecording.tap, which idles the main looper after each
 * click.
 */
package archery.ui2;

import static archery2.ArcheryRecording.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import app.util.PrefsStore;
import app.util.Utilities;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryCompareView;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryTraceView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The trace tab of an archery review, its full trace, phase tabs and help. */
@RunWith(RobolectricTestRunner.class)
public class ArcheryTraceStackTest {
  private ReviewSessionActivity activity;

  @Before
  public void setUp() {
    TestSupport.reset();
    activity = ArcheryRecording.review(3);
  }

  private ArcheryTraceStackFragment stack() {
    Fragment screens = activity.getSupportFragmentManager().findFragmentById(R.id.screens_container);
    return (ArcheryTraceStackFragment) screens.getChildFragmentManager().findFragmentByTag("trace");
  }

  @Test
  public void fullTraceShowsTheEndAndPlaysItsPinToTheEnd() {
    ArcheryController controller = ArcheryController.getInstance();
    // The score label shows the current end's score formatted with Utilities.oneDecimalFormat.
    String score = Utilities.oneDecimalFormat.format(controller.getCurrentEnd().score);
    assertEquals(score, ((TextView) activity.findViewById(R.id.label_score)).getText().toString());
    assertTrue(((TextView) activity.findViewById(R.id.label_height)).getText().toString().endsWith("°"));
    ArcheryTraceView trace = activity.findViewById(R.id.view_trace);
    assertFalse(trace.mainTrace.points.isEmpty());

    tap(activity, R.id.button_play);
    // After three controller timeouts the trace is animating and the pin has moved past 0. After a
    // further 60 seconds the playback has run out: the pin is null and animating is false.
    ShadowLooper.idleMainLooper(ArcheryController.timeoutMillis * 3, TimeUnit.MILLISECONDS);
    assertTrue(trace.animating);
    assertTrue(controller.getPin() > 0);
    ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    assertNull(controller.getPin());
    assertFalse(trace.animating);
  }

  @Test
  public void helpExplainsTheTraceAndOpensAgainAfterDone() {
    tap(activity, R.id.button_help);
    Dialog help = ShadowDialog.getLatestDialog();
    assertTrue(help.isShowing());
    help.findViewById(R.id.button_done).performClick();
    assertFalse(help.isShowing());
    // Done writes false under ARCHERY_EXPLAIN_TRACE, whose read default is true, and the next tap
    // shows a new dialog instead of the dismissed one.
    assertFalse(PrefsStore.getBoolean("ARCHERY_EXPLAIN_TRACE", true));
    tap(activity, R.id.button_help);
    assertNotSame(help, ShadowDialog.getLatestDialog());
  }

  @Test
  public void phaseTabsCompareEveryEndInTheirPhase() {
    // The hold button switches the tab host to the "hold" tab, and that tab's fragment compares
    // holdLabel.
    tap(activity, R.id.button_hold);
    FragmentTabHost tabs = stack().getView().findViewById(R.id.tab_host);
    assertEquals("hold", tabs.getCurrentTabTag());
    ShotPhaseFragment hold = (ShotPhaseFragment) stack().getChildFragmentManager().findFragmentByTag("hold");
    assertEquals(ArcheryController.holdLabel, hold.comparing);
    ArcheryCompareView compare = hold.getView().findViewById(R.id.view_compare);
    // There is one compare series per recorded end, so three ends give three series.
    assertEquals(3, compare.compareData.series.size());
    assertFalse(compare.compareData.bounds.isEmpty());

    tap(activity, R.id.button_release);
    assertEquals("release", tabs.getCurrentTabTag());
    ShotPhaseFragment release = (ShotPhaseFragment) stack().getChildFragmentManager().findFragmentByTag("release");
    assertEquals(ArcheryController.releaseLabel, release.comparing);
  }
}
