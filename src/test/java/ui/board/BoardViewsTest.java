/*
 * Robolectric tests of panning and timed playback on the trace screens of ReviewSessionActivity.
 * review opens the activity for a saved session's sqlId and runs the main looper. drag feeds a
 * view a synthetic horizontal swipe. pistolShot builds a shot for DataController to record into a
 * session. The tests read view fields such as offsetX, running, ticks and tickStep directly after
 * dragging or advancing the looper.
 */
package ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.core.DataController;
import app.shotgun2.ShotgunMotionFeed;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.TraceView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The board views' shared pan and timed playback, on the trace screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class BoardViewsTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static void idle() {
    // Runs the tasks already due on the main looper without moving its clock forward; timed work
    // is driven separately with ShadowLooper.idleMainLooper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ReviewSessionActivity review(int sqlId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewSessionActivity.class);
    intent.putExtra(ReviewSessionActivity.EXTRA_SESSION, sqlId);
    // setup() takes the activity through create, start, resume and visible; the idle after it runs
    // the work those steps posted.
    ReviewSessionActivity activity = Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().get();
    idle();
    return activity;
  }

  private static void drag(View view, float dx) {
    // The swipe starts at the view's centre, with a down, then five moves 20 ms apart, each a
    // fifth of dx further, then an up at t + 120 at the full distance. For dx = 60 the x offsets
    // are +12, +24, +36, +48 and +60.
    long t = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 5; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
  }

  @Test
  public void draggingPansATraceButNotALockedChart() {
    ReviewSessionActivity activity = review(ShotgunMotionFeed.savedPairs(1).sqlId);
    BaseScalableView trace = activity.findViewById(R.id.trace);
    BaseScalableView chart = activity.findViewById(R.id.chart);
    drag(trace, 60f);
    drag(chart, 60f);
    // The trace is expected to pan by exactly the 60-pixel drag, within 0.01, while the chart's
    // offset stays at 0.
    assertEquals(60f, trace.offsetX, 0.01f);
    assertEquals(0f, chart.offsetX, 0.01f);
  }

  /** A pistol shot as the sensor pipe builds it: a window of samples, the shot 5 from the end. */
  private static Shot pistolShot(float drift, long time) {
    Shot shot = Shot.createShot(0);
    shot.pitchSamples = new ArrayList<>();
    shot.yawSamples = new ArrayList<>();
    // The 80 samples rise linearly: pitch is i * drift and yaw is half of that, so with drift
    // 0.002 the last pitch is 0.158 and the last yaw is 0.079.
    for (int i = 0; i < 80; i++) {
      shot.pitchSamples.add(i * drift);
      shot.yawSamples.add(i * drift * 0.5f);
    }
    // At 100 samples a second, the 80-sample window spans 0.8 s.
    shot.sampleRate = 100;
    shot.shotIndex = 75;
    // holdIndex and pullIndex are assigned only after this call, so the computation sees their
    // earlier values.
    shot.computeAngleAndScore(0);
    shot.holdIndex = 0;
    shot.pullIndex = 60;
    shot.timeStamp = new Date(time);
    return shot;
  }

  @Test
  public void playbackAdvancesTheTraceOnATimerUntilItEnds() {
    DataController dc = DataController.getInstance();
    // The steps follow a recording: sound set up, drill 0 chosen for detection, recording started,
    // one shot fed in, recording stopped. The test then expects the stop to have saved a session.
    app.training.Sound.init(dc.context); // as the train screen does
    dc.setDetectionController(Drill.getById(0));
    dc.start();
    dc.onShotDetected(pistolShot(0.002f, 1_000_000L));
    dc.stopRecording();
    // Takes the first session with id>0 as the one just saved, which holds only if no other such
    // session exists.
    Session saved = (Session) Session.queryWhere("id>0").get(0);
    ReviewSessionActivity activity = review(saved.sqlId);
    app.camera.TracePagerFragment pager = (app.camera.TracePagerFragment)
        activity.getSupportFragmentManager().findFragmentById(R.id.screens_container);
    // Selects the pager page at the index of "TRACE" in the drill's available modes; if that mode
    // is absent, indexOf gives -1.
    pager.pager.setCurrentItem(saved.getDrill().getAvailableModes(false).indexOf("TRACE"));
    idle();
    TraceView trace = activity.findViewById(R.id.view_trace);
    activity.findViewById(R.id.button_play).performClick();
    assertTrue(trace.running);
    ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS); // ten ticks of 70 ms
    // ticks is a nullable boxed value that is expected to grow by tickStep on each tick, so after
    // ten ticks it equals 10 * tickStep.
    assertEquals(10 * trace.tickStep, (int) trace.ticks);
    // A further 5 s, 5.7 s in all, is taken to be more than playback of this 80-sample trace
    // needs.
    ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
    assertFalse(trace.running); // stopped at the end of the trace
    // Once stopped, ticks is expected to be cleared to null rather than left at its last count.
    assertEquals(null, trace.ticks);
  }
}
