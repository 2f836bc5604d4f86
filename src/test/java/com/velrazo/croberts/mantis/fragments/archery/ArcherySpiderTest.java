/*
 * Tests the diagnosis tab of an archery session with three ends. setUp opens the session, taps the
 * second tab entry and keeps the spider view. On the first visit a help dialog shows until Done,
 * which clears a preference flag, and the coach button and taps on the plate open explanation
 * dialogs. List mode selects a single end and the hold slider sets a time; both store their choice
 * in preferences and change how many samples the spider draws.
 */
package com.velrazo.croberts.mantis.fragments.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.PrefsStore;
import archery2.ArcheryController;
import archery2.ArcheryRecording;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.archery.ArcherySpiderView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The diagnosis tab (and its one-time help) of an archery review. */
@RunWith(RobolectricTestRunner.class)
public class ArcherySpiderTest {
  private ReviewSessionActivity activity;
  private ArcherySpiderView spider;

  @Before
  public void setUp() {
    TestSupport.reset();
    activity = ArcheryRecording.review(3);
    RecyclerView tabs = activity.findViewById(R.id.tabs);
    // Idling runs the tab switch, so the spider view exists when it is looked up.
    tabs.getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    spider = activity.findViewById(R.id.view_spider);
  }

  /**
   * Reads a text view from whichever dialog opened last.
   */
  private static TextView dialogText(int id) {
    return ShadowDialog.getLatestDialog().findViewById(id);
  }

  @Test
  public void spiderShowsEveryEndAndExplainsItsReleaseTip() {
    // first visit: the pitch/cant explanation shows itself until Done
    Dialog help = ShadowDialog.getLatestDialog();
    help.findViewById(R.id.button_done).performClick();
    // Done writes the flag as false; reading with a default of true makes a missing write fail the
    // check.
    assertFalse(PrefsStore.getBoolean("ARCHERY_EXPLAIN_PITCHCANT2", true));

    // One sample for each of the three ends.
    assertEquals(3, spider.shotModel.samples.size());
    TextView coach = activity.findViewById(R.id.button_coach);
    assertEquals("Release: Top", coach.getText().toString());
    coach.performClick();
    assertEquals("Release: Top", dialogText(R.id.label_title).getText().toString());
    assertTrue(dialogText(R.id.label_explain).getText().toString().startsWith("• Tipping the bow up"));

    // a tap on the plate, off its centre, explains the release tips of that direction
    Dialog coachDialog = ShadowDialog.getLatestDialog();
    long t = SystemClock.uptimeMillis();
    // Centred across and three quarters of the way down, so the tap lands off centre, below the
    // middle.
    float x = spider.getWidth() / 2f, y = spider.getHeight() * 0.75f;
    spider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    spider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // A new dialog must open rather than the coach dialog staying on top.
    assertTrue(ShadowDialog.getLatestDialog() != coachDialog);
    assertTrue(dialogText(R.id.label_title).getText().toString().startsWith("Release: "));
    assertTrue(dialogText(R.id.label_explain).getText().length() > 0);
  }

  @Test
  public void listModePicksAnEndAndTheSliderSetsTheHold() {
    ArcheryRecording.tap(activity, R.id.button_list);
    RecyclerView cants = activity.findViewById(R.id.cants);
    // List mode makes the container of the end list visible.
    assertEquals(View.VISIBLE, ((View) cants.getParent()).getVisibility());
    assertEquals(3, cants.getAdapter().getItemCount());

    cants.getChildAt(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(ArcheryController.getInstance().getEnd(0), ArcheryController.getInstance().getCurrentEnd());
    // Choosing one end stores ONE as the default hold diagnosis and turns off showing all shots.
    assertEquals("ONE", PrefsStore.getString("DEFAULT_HOLD_DIAGNOSIS", ""));
    assertFalse(spider.showAllShots);

    SeekBar slider = activity.findViewById(R.id.slider_before);
    // Progress 35 gives 50 samples and the label 0.50s before, and the raw progress 35 is stored
    // as the default hold time.
    slider.setProgress(35);
    assertEquals(50, spider.shotModel.sampleCount);
    assertEquals("0.50s before", ((TextView) activity.findViewById(R.id.label_seek)).getText().toString());
    assertEquals(35, PrefsStore.getInt("DEFAULT_HOLD_TIME", -1));
  }
}
