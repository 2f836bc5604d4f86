/*
 * Exercises a multi-target drill on the train screen under Robolectric with native graphics, so
 * views really draw into bitmaps. Each test builds the main activity anew, picks a drill through
 * the train fragment and moves the main looper's clock by hand. One test compares preview frames
 * over time, and another checks that a single-target drill hides the preview. The last feeds three
 * synthetic shots into the data controller and plays them back on the trace page.
 */
package com.velrazo.croberts.mantis.modules.multitarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.camera.IntroCourseFragment;
import app.camera.Screens;
import app.camera.TracePagerFragment;
import app.camera.TrainFragment;
import app.compare.MultipleTargetTraceFragment;
import app.core.DataController;
import app.training.Drill;
import app.training.Shot;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.modules.multitarget.fragments.MTCompareTraceFragment;
import com.velrazo.croberts.mantis.modules.multitarget.views.MultipleTargetTraceView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A multi-target (plate) drill on the train screen: its target preview and its trace page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiTargetViewsTest {
  @Rule public ServerRule server = new ServerRule();

  /**
   * Built anew in setUp for each test, so fragments found by tag belong to this run.
   */
  private MainActivity main;

  @Before
  public void setUp() {
    TestSupport.reset();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
  }

  /**
   * Runs only tasks already due; delayed work waits until the clock is moved by idleMainLooper
   * with a duration.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Picks a drill as the drill list does and waits half a minute's worth of preview ticks. */
  private void pick(int drillId, long millis) {
    IntroCourseFragment train = (IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train");
    train.startDrill(Drill.getById(drillId));
    idle();
    // With millis of 0 nothing delayed runs, so the tests that pass 0 see the screen before any
    // preview tick.
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
  }

  private static Bitmap frame(View view) {
    // Width and height must be non-zero here, so the view has to be laid out before it is
    // captured.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void thePlatePreviewAnimatesOnTheTrainScreen() {
    pick(135, 2500); // "Plate Variations"
    View preview = main.findViewById(R.id.mt_preview);
    assertEquals(View.VISIBLE, preview.getVisibility());
    frame(preview); // the first sized frame is skipped
    Bitmap first = frame(preview);
    // Moving the clock 1.5 seconds gives the animation time to change the picture between the two
    // captures.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    Bitmap later = frame(preview);
    // A same-sized new bitmap has only transparent pixels, so a mismatch proves the first frame
    // drew something.
    assertFalse(first.sameAs(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888)));
    assertFalse(first.sameAs(later)); // hits land on the plates one by one
  }

  @Test
  public void aSingleTargetDrillHasNoPreview() {
    pick(1, 0);
    assertEquals(View.GONE, main.findViewById(R.id.mt_preview).getVisibility());
  }

  @Test
  public void theShotsPlayBackOnTheTracePage() {
    pick(135, 0);
    DataController dc = DataController.getInstance();
    dc.start(); // what Start does once a sensor is connected
    // one sensor stream, three shots at three plates; each shot's window runs from the start
    ArrayList<Float> yaw = new ArrayList<>();
    ArrayList<Float> pitch = new ArrayList<>();
    for (int i = 0; i < 900; i++) {
      // Each block of 300 samples is one plate: yaw steps up by 4 at each block and drifts 0.01
      // per sample inside it, so sample 295 is 2.95, sample 300 is 4.0 and sample 595 is 6.95.
      yaw.add((i / 300) * 4f + (i % 300) * 0.01f);
      // Pitch is a slow sine with one cycle about every 314 samples, so the trace also moves
      // vertically.
      pitch.add((float) Math.sin(i / 50.0));
    }
    for (int k = 0; k < 3; k++) {
      // The shots fall 5 samples before each block ends: indices 295, 595 and 895.
      int index = 295 + 300 * k;
      Shot shot = Shot.createShot(0);
      // subList(0, index + 5) keeps samples 0 to index + 4, so the first shot carries 300 samples,
      // the third all 900, and every shot's trace begins at sample 0.
      shot.pitchSamples = new ArrayList<>(pitch.subList(0, index + 5));
      shot.yawSamples = new ArrayList<>(yaw.subList(0, index + 5));
      shot.sampleRate = 100;
      shot.shotIndex = index;
      // At 100 samples a second the hold starts 0.75 s and the pull 0.15 s before the shot; for
      // the first shot those are samples 220 and 280.
      shot.holdIndex = index - 75;
      shot.pullIndex = index - 15;
      shot.shotCount = index;
      // Timestamps 3 seconds apart give the three shots a distinct order.
      shot.timeStamp = new Date(1_000_000L + k * 3000L);
      shot.highlighted = true;
      dc.onShotDetected(shot);
      dc.getDetectionController().recordShot(shot);
    }
    idle();

    Fragment train = main.getSupportFragmentManager().findFragmentByTag("train");
    // Screens.child walks from the train fragment to its TrainFragment child and then to the trace
    // pager inside it.
    TracePagerFragment pager = Screens.child(Screens.child(train, TrainFragment.class), TracePagerFragment.class);
    pager.pager.setCurrentItem(1); // the trace page
    idle();
    // Index 1 of the pager's child fragments is the page just selected; the cast fails if that
    // page is not a multi-target trace.
    MultipleTargetTraceFragment page = (MultipleTargetTraceFragment) pager.getChildFragmentManager().getFragments().get(1);
    MultipleTargetTraceView trace = page.getView().findViewById(R.id.view_trace);
    MTCompareTraceFragment compare = (MTCompareTraceFragment) page.getChildFragmentManager().findFragmentById(R.id.fragment_compare);
    assertTrue(compare.isHidden()); // nothing to compare with yet

    page.getView().findViewById(R.id.button_play).performClick();
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    // After 400 ms the test expects exactly ten playback steps to have been taken.
    assertEquals(10 * trace.playbackStep, (int) trace.playbackPosition);
    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    // The further 2 seconds must be enough for playback to reach its end and clear the running
    // flag.
    assertFalse(trace.running); // stopped at the end of the last plate's trace
  }
}
