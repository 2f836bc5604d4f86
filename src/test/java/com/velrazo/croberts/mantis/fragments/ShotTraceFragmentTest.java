/*
 * Checks the trace page of the shot pages in two hosts. One is a review activity built with
 * Robolectric for a session stored by SessionData; the other is the live train screen after two
 * detected shots. tracePage taps the fourth entry of the page strip and returns whichever
 * ShotTraceFragment among the children is resumed. RecyclerViews and the custom trace view are
 * measured and laid out by hand so their children exist, and the main looper is idled after clicks
 * so posted work runs.
 */
package com.velrazo.croberts.mantis.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DataController;
import app.training.Session;
import app.training.Shot;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.TrainScreen;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.velrazo.croberts.mantis.customviews.TraceView;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trace page of the shot pages, in a reviewed session and in live training. */
@RunWith(RobolectricTestRunner.class)
public class ShotTraceFragmentTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  /** Taps the trace tab of the page strip and returns the trace page. */
  private ShotTraceFragment tracePage(Fragment pages) {
    RecyclerView strip = pages.getView().findViewById(R.id.pageControl);
    strip.measure(0, 0);
    // A fixed 1080 by 150 layout lets the strip create its child views, so getChildAt can reach
    // the fourth entry.
    strip.layout(0, 0, 1080, 150);
    strip.getChildAt(3).performClick(); // DRILL, SPIDER, TRIGGER, TRACE
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment page : pages.getChildFragmentManager().getFragments()) {
      if (page instanceof ShotTraceFragment && page.isResumed()) return (ShotTraceFragment) page;
    }
    // Fails the test when the tap leaves no resumed trace page.
    throw new AssertionError("no trace page");
  }

  private static RecyclerView shots(ShotTraceFragment page) {
    RecyclerView list = page.getView().findViewById(R.id.shot_list);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 150);
    return list;
  }

  private static String text(ShotTraceFragment page, int id) {
    return ((TextView) page.getView().findViewById(id)).getText().toString();
  }

  private ShotTraceFragment reviewedTracePage(int id) {
    // Starts the review activity for the stored session id passed as an extra and runs it through
    // to resumed.
    ReviewSessionActivity review = Robolectric.buildActivity(ReviewSessionActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class)
            .putExtra(ReviewSessionActivity.EXTRA_SESSION, id)).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The review activity keeps the shot pages in its screens container.
    return tracePage(review.getSupportFragmentManager().findFragmentById(R.id.screens_container));
  }

  @Test
  public void playRunsTheTraceThroughTheShotAndStops() {
    // A stored session with a single shot.
    ShotTraceFragment page = reviewedTracePage(SessionData.record(0.2f));
    TraceView trace = page.getView().findViewById(R.id.view_trace);
    // An exact 600 by 600 size gives the trace view a drawing area before play is pressed.
    trace.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    trace.layout(0, 0, 600, 600);
    page.getView().findViewById(R.id.button_play).performClick();
    // Play starts at once; after one virtual second the trace has begun, and 30 more seconds are
    // enough for the test to expect it stopped.
    assertTrue(trace.running);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(trace.running && trace.hasStarted());
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    assertFalse(trace.running); // stopped by itself past the shot
  }

  @Test
  public void reviewedShotsAreSelectedFromTheListAndTheSpiderToggles() {
    int id = SessionData.record(0.1f, 0.3f);
    ShotTraceFragment page = reviewedTracePage(id);

    assertEquals(2, shots(page).getAdapter().getItemCount());
    // Selecting the second row shows that shot's score, which the test formats with one decimal in
    // the US locale.
    shots(page).getChildAt(1).performClick();
    Shot second = (Shot) Session.findById(id).getShots().get(1);
    assertEquals(String.format(Locale.US, "%.1f", second.score), text(page, R.id.score_field));

    page.getView().findViewById(R.id.button_spider).performClick();
    // The spider toggle is stored in preferences, read here with false as the default.
    assertTrue(PrefsStore.getBoolean("TRACE_DISPLAY_SPIDER", false));
    // target size and distance stay behind the "distance" unlock
    assertEquals(View.GONE, page.getView().findViewById(R.id.button_target_size).getVisibility());
    // a stored session's shots are not deleted here
    assertEquals(View.GONE, page.getView().findViewById(R.id.button_delete).getVisibility());
  }

  @Test
  public void liveShotIsDeletedAfterConfirming() {
    // Builds the train screen and starts a live session on the shared controller before shots are
    // fed in.
    TrainScreen screen = new TrainScreen(1);
    DataController controller = DataController.getInstance();
    controller.start();
    TrainScreen.idle();
    controller.onShotDetected(SessionData.shot(0.1f));
    controller.onShotDetected(SessionData.shot(0.3f));
    TrainScreen.idle();
    // In live training the shot pages sit in the train page's container_screens, not in a review
    // activity.
    ShotTraceFragment page = tracePage(screen.trainPage().getChildFragmentManager().findFragmentById(R.id.container_screens));

    page.getView().findViewById(R.id.button_delete).performClick();
    // Delete asks first; okay in the confirm dialog removes one shot from both the live session
    // and the list.
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_okay).performClick();
    TrainScreen.idle();
    assertEquals(1, controller.session.getShots().size());
    assertEquals(1, shots(page).getAdapter().getItemCount());
  }
}
