/*
 * Robolectric tests of the per-shot pages in TracePagerFragment on the train screen, with the Ten
 * Shot Drill picked in setUp. Tests pick a page by mode name, run shots through Screens.runDrill,
 * then find that page's fragment among the pager's children and check its views against the
 * session held by DataController. Several tests select a page before running the drill, and one
 * switches away and back afterwards, so that the page shown holds the new shots.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DataController;
import app.training.Session;
import app.training.Shot;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.DescriptionActivity;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.customviews.TriggerView;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The per-shot pages of the train screen's pager, after a drill run. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ShotPagesTest {
  /**
   * Set in setUp; train is the train screen of the picked drill and pager is its
   * TracePagerFragment child.
   */
  private MainActivity main;
  private TrainFragment train;
  private TracePagerFragment pager;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline(); // backend calls take the no-connection path
    main = Screens.main();
    train = Screens.pickDrill(main, "Ten Shot Drill");
    pager = Screens.child(train, TracePagerFragment.class);
  }

  /**
   * Finds the pager's child fragment of the given class and casts it back; asSubclass throws
   * ClassCastException if the type is not a Fragment.
   */
  private <T> T page(Class<T> type) {
    return type.cast(Screens.child(pager, type.asSubclass(androidx.fragment.app.Fragment.class)));
  }

  /**
   * Selects a pager tab by mode name (DRILL, SPIDER, TRIGGER, TRACE, LIVETRACE) and idles so that
   * page's fragment exists before it is looked up.
   */
  private void showPage(String mode) {
    pager.selectTab(mode);
    idle();
  }

  @Test
  public void pagerOffersTheDrillsModesAndItsStripSwitchesPages() {
    // pageControl is the strip of mode tabs that drives the pager.
    RecyclerView strip = pager.getView().findViewById(R.id.pageControl);
    // live training: DRILL, SPIDER, TRIGGER, TRACE and the live trace
    assertEquals(5, strip.getAdapter().getItemCount());
    assertEquals(0, pager.pager.getCurrentItem()); // DRILL first, SPIDER for drills that capture
    // Clicking the strip's third item moves the pager to position 2, the trigger page.
    strip.getChildAt(2).performClick();
    idle();
    assertEquals(2, pager.pager.getCurrentItem());
    assertNotNull(page(ShotTriggerFragment.class));
  }

  @Test
  public void drillPageListsEachShotAndMarksBestAndWorst() {
    showPage("DRILL");
    Screens.runDrill(10);
    Session session = DataController.getInstance().getSession();
    View root = page(ShotDrillFragment.class).getView();
    RecyclerView steps = root.findViewById(R.id.steps_list);
    assertEquals(11, steps.getAdapter().getItemCount()); // the header row and ten shots
    // The best score is taken from the session so its row can be found by text. Scores show
    // rounded to one decimal, for example 96.84 gives Math.round(968.4) = 968, and 968 / 10.0 =
    // 96.8, matched as "96.8".
    float best = 0f;
    for (Object o : session.getShots()) best = Math.max(best, ((Shot) o).score);
    View bestRow = Screens.row(steps, "" + Math.round(best * 10f) / 10.0);
    assertEquals(View.VISIBLE, bestRow.findViewById(R.id.best_shot).getVisibility());
    // The total time uses the two-decimal format of the session's seconds.
    assertEquals(app.util.Utilities.twoDecimalFormat.format(session.getTimeSeconds()),
        ((TextView) root.findViewById(R.id.label_total_time)).getText().toString());
  }

  @Test
  public void spiderPageShowsTheAverageAndOpensTheProblemsDescription() {
    // The larger drift is meant to give shots with a detected problem, which the spider page shows
    // on button_problem_1.
    Screens.runDrill(5, 0.02f);
    View root = page(ShotSpiderFragment.class).getView();
    // The score field shows the session average at one decimal in the default locale, so the
    // expected text uses the same locale.
    assertEquals(String.format(Locale.getDefault(), "%.1f", DataController.getInstance().getSession().averageScore),
        ((TextView) root.findViewById(R.id.scoreField)).getText().toString());
    TextView problem = root.findViewById(R.id.button_problem_1);
    assertEquals(View.VISIBLE, problem.getVisibility());
    problem.performClick();
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(DescriptionActivity.class.getName(), open.getComponent().getClassName());
    // The recorded intent is replayed into a built DescriptionActivity to check that its text
    // contains the problem button's label.
    DescriptionActivity description = org.robolectric.Robolectric.buildActivity(DescriptionActivity.class, open).setup().get();
    idle();
    assertTrue(Screens.text(description.getWindow().getDecorView()).contains(problem.getText()));
  }

  @Test
  public void leaderboardButtonAppearsAfterTenTapsButNeedsALeaderboardAccount() {
    Screens.runDrill(3);
    View root = page(ShotSpiderFragment.class).getView();
    View shots = root.findViewById(R.id.shotsField);
    // Ten taps on the shots field reveal the leaderboard button.
    for (int i = 0; i < 10; i++) shots.performClick();
    View button = root.findViewById(R.id.button_leaderboard);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    idle();
    // The button is visible, but with no leaderboard account in this test the expected dialog text
    // is empty.
    assertEquals("", Screens.dialogText());
  }

  @Test
  public void tappingATriggerPointShowsThatShotsTrace() {
    showPage("TRIGGER");
    Screens.runDrill(4);
    TriggerView chart = page(ShotTriggerFragment.class).getView().findViewById(R.id.triggerView);
    // With four shots the width splits into six equal bars; for example, a 600 px chart gives 100
    // px bars and a touch at x = 200.
    float bar = chart.getWidth() / 6f; // one bar per shot plus two of margin
    long now = android.os.SystemClock.uptimeMillis();
    // A down and an up 50 ms apart at the same point form a tap, which should switch the pager to
    // the trace page.
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar * 2f, 10f, 0));
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar * 2f, 10f, 0));
    idle();
    assertEquals(3, pager.pager.getCurrentItem()); // TRACE
  }

  @Test
  public void assignScoreIsOfferedInLiveFireAndSavesTheManualScore() {
    showPage("DRILL");
    Screens.runDrill(3);
    View root = page(ShotDrillFragment.class).getView();
    assertEquals(View.GONE, root.findViewById(R.id.button_assign_score).getVisibility()); // dry fire

    // Switching to live fire is what should offer assign score; the drill is then run again under
    // live fire.
    train.getView().findViewById(R.id.toggle_ammunition).performClick(); // live fire
    idle();
    Screens.runDrill(3);
    // Switching to SPIDER and back to DRILL shows the drill page again, so root is looked up
    // afresh after the switch.
    pager.selectTab("SPIDER");
    idle();
    showPage("DRILL");
    root = page(ShotDrillFragment.class).getView();
    root.findViewById(R.id.button_assign_score).performClick();
    idle();
    // The score dialog is the latest dialog, and its input and done button are found in its decor
    // view.
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    ((EditText) dialog.findViewById(R.id.input_score)).setText("88");
    dialog.findViewById(R.id.button_done).performClick();
    idle();
    // The typed 88 is saved as the session's manualScore.
    assertEquals(88.0, DataController.getInstance().getSession().manualScore, 0.001);
  }

  @Test
  public void liveTracePageDrawsTheSamplesWhileRecording() {
    showPage("LIVETRACE");
    // Starting the controller begins recording, so applyOrientation samples reach the live trace.
    DataController.getInstance().start();
    idle();
    java.util.List<app.bluetooth.MotionSample> samples = new java.util.ArrayList<>();
    for (int i = 0; i < 30; i++) {
      app.bluetooth.MotionSample sample = new app.bluetooth.MotionSample();
      sample.sampleRate = 200; // every 6th sample is drawn
      sample.setHeading(0.1f * (i + 1));
      sample.setPitch(0.05f * (i + 1));
      samples.add(sample);
      DataController.getInstance().applyOrientation(sample);
    }
    idle();
    LiveTraceFragment live = page(LiveTraceFragment.class);
    assertEquals(View.GONE, live.getView().findViewById(R.id.label_recording).getVisibility());
    com.velrazo.croberts.mantis.customviews.LiveTraceView view = live.getView().findViewById(R.id.view_trace);
    // Sample 24 is taken as the last drawn sample; its prevX must be set and must equal the view's
    // verticalAngle.
    assertTrue(samples.get(24).prevX != 0f);
    assertEquals(samples.get(24).prevX, view.verticalAngle, 0f);
  }

  @Test
  public void traceCantOpensEachShotsCantAgainstTheAverage() {
    showPage("TRACE");
    Screens.runDrill(3); // canted 0.2, 0.4 and 0.6 degrees
    com.velrazo.croberts.mantis.fragments.ShotTraceFragment trace = page(com.velrazo.croberts.mantis.fragments.ShotTraceFragment.class);
    trace.getView().findViewById(R.id.container_cant).performClick();
    idle();
    // The cant view is a dialog fragment added under the tag shot_cant to the trace fragment's
    // child manager.
    ShotCantFragment cant = (ShotCantFragment) trace.getChildFragmentManager().findFragmentByTag("shot_cant");
    View root = cant.getDialog().getWindow().getDecorView();
    // The average of 0.2, 0.4 and 0.6 is 1.2 / 3 = 0.4, so the label starts with "0.4".
    assertTrue(((TextView) root.findViewById(R.id.label_average)).getText().toString().startsWith("0.4"));
    RecyclerView rows = root.findViewById(R.id.list_shots);
    assertEquals(3, rows.getAdapter().getItemCount());
    View first = Screens.row(rows, "#1");
    assertEquals("0.2", ((TextView) first.findViewById(R.id.label_cant)).getText().toString());
    // The first shot's diff is its cant less the average: 0.2 - 0.4 = -0.2.
    assertEquals("-0.2", ((TextView) first.findViewById(R.id.label_diff)).getText().toString());
  }
}
