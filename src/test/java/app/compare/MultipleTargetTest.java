/*
 * Exercises the BBX multiple-target drill on the main screen, using a simulated sensor that
 * detects and reports each round. setUp opens the Box Targets drill. Each test then records rounds
 * through shoot() and moves between the trace pager's pages with page() to check the targets table
 * and its metric tabs, the end-of-drill par summary, and comparison with a favourited run. One
 * test calls MultipleTargetAggregate directly on hand-built TraceMetrics, so it checks the best
 * and worst flags without any screen.
 */
package app.compare;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import app.targets.MultipleTargetCompareController;
import com.velrazo.croberts.mantis.fragments.DrillSettingsFragment;
import com.velrazo.croberts.mantis.fragments.TrainSettingsFragment;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.camera.Screens;
import app.camera.TracePagerFragment;
import app.camera.TrainFragment;
import app.core.DataController;
import app.targets.MultipleTargetAggregate;
import app.targets.MultipleTargetController;
import app.targets.TraceMetrics;
import app.training.ShotRecord;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BBX drills: the multi-target table, its metric tabs, the trace and timer pages, pars, comparison. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MultipleTargetTest {
  private MainActivity main;
  private TrainFragment train;
  /**
   * train and pager are rebuilt in setUp for every test; pager is the trace pager nested in the
   * train fragment, and page() switches its tabs.
   */
  private TracePagerFragment pager;
  private MantisSensor sensor;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline(); // backend calls take the no-connection path
    sensor = MantisSensor.install("BBX");
    sensor.connectApp();
    main = Screens.main();
    train = Screens.pickDrill(main, "Box Targets");
    pager = Screens.child(train, TracePagerFragment.class);
  }

  /** Starts the drill and fires {@code count} rounds on the BBX, which detects and reports them. */
  private void shoot(int count) {
    // A run left by an earlier shoot() shows the reset button, and pressing it first lets shoot()
    // be called twice in one test, as the comparison test does.
    View reset = train.getView().findViewById(R.id.resetBtn);
    if (reset.getVisibility() == View.VISIBLE) reset.performClick();
    train.getView().findViewById(R.id.startBtn).performClick();
    idle();
    // the rounds are fired after the buzzer (its delay plus a random 0 to 3 s)
    for (int ms = 0; ms < 8000 && DataController.getInstance().isMarkOpen(); ms += 50) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
    Motion rounds = Motion.hold(0.5);
    // Starts with half a second of stillness, then adds a recoil and another half-second hold for
    // each round, so two rounds give hold, recoil, hold, recoil, hold.
    for (int i = 0; i < count; i++) rounds = rounds.then(Motion.recoil(3)).then(Motion.hold(0.5));
    sensor.perform(rounds);
    // Runs the main looper for the whole motion plus one more second, so the last round's
    // detection and report have time to arrive.
    ShadowLooper.idleMainLooper(Math.round(rounds.seconds() * 1000) + 1000, TimeUnit.MILLISECONDS);
  }

  private <T extends androidx.fragment.app.Fragment> T page(String mode, Class<T> type) {
    // idle() runs the pending page change before the child fragment of the requested type is
    // looked up.
    pager.selectTab(mode);
    idle();
    return Screens.child(pager, type);
  }

  @Test
  public void tableListsEachTargetItsMetricTabsSwitchAndARowOpensItsTrace() {
    shoot(3);
    View table = page("MULTIPLE_TARGETS_DRILL", MultipleTargetDrillFragment.class).getView();
    RecyclerView rows = table.findViewById(R.id.list_rows);
    // There is one table row for each round fired.
    assertEquals(3, rows.getAdapter().getItemCount());
    TraceMetrics second = MultipleTargetController.getInstance().getTargetAt(1);
    View row = Screens.row(rows, "#2");
    // The row's score text must equal the controller's mode-0 metric formatted to one decimal,
    // which ties the table to MultipleTargetController's data.
    assertEquals(Utilities.oneDecimalFormat.format(second.getScoreForMode(0)),
        ((TextView) row.findViewById(R.id.step_score)).getText().toString());

    table.findViewById(R.id.button_explain).performClick();
    idle();
    MultipleTargetExplainListFragment help = (MultipleTargetExplainListFragment)
        Screens.child(pager, MultipleTargetDrillFragment.class).getChildFragmentManager().findFragmentByTag("explain");
    assertTrue(help.getDialog().isShowing());
    help.dismiss();
    idle();

    RecyclerView tabs = table.findViewById(R.id.list_tabs);
    Screens.row(tabs, main.getString(R.string.transition)).performClick();
    idle();
    // Tapping the transition tab sets the controller's static metric index to 1, and the rows are
    // read again under that metric.
    assertEquals(1, MultipleTargetController.getIndex());
    row = Screens.row(rows, "#2");
    assertEquals(-1f, second.getScoreForMode(1), 0f); // the shots held still: no transition measured
    // A score of -1 is shown as "--" rather than as a number.
    assertEquals("--", ((TextView) row.findViewById(R.id.step_score)).getText().toString());

    row.performClick();
    idle();
    // Opening a row moves the pager to page 1 and makes that row's target the selected one.
    assertEquals(1, pager.pager.getCurrentItem()); // MULTIPLE_TARGETS_TRACE
    assertEquals(second, MultipleTargetController.getInstance().getSelectedTarget());

    View timer = page("MULTIPLE_TARGETS_TIMER", TimerFragment.class).getView();
    RecyclerView timers = timer.findViewById(R.id.list_timers);
    // The timer page lists its targets under the same "#n" labels as the table.
    Screens.row(timers, "#3");
  }

  /** The table's best and worst icons: scores that rise in list order still leave the lowest as worst. */
  @Test
  public void risingScoresMarkTheLastAsBestAndTheFirstAsWorst() throws Exception {
    ArrayList<TraceMetrics> targets = new ArrayList<>();
    for (int score = 1; score <= 3; score++) {
      TraceMetrics target = new TraceMetrics();
      target.trace = new ShotRecord();
      target.trace.extras.put("delay_score", score);
      targets.add(target);
    }
    // Three targets carry delay scores 1, 2 and 3 in list order, and markExtremes is given mode 3
    // so that it reads the delay_score extra.
    new MultipleTargetAggregate().markExtremes(targets, 3); // 3: the delay tab
    assertTrue(targets.get(2).pendingFlag);
    // pendingFlag lands on the highest score, at index 2, and doneFlag on the lowest, at index 0.
    assertTrue(targets.get(0).doneFlag);
  }

  @Test
  public void parsSetInTheDrillSettingsAreJudgedOnTheEndScreen() {
    TrainSettingsFragment panel = Screens.child(train, TrainSettingsFragment.class);
    train.getView().findViewById(R.id.button_drill_settings).performClick();
    idle();
    // The drill settings dialog is a child of the train settings panel under the "drill_settings"
    // tag, and the par dialog below is in turn its child under "bbx_pars".
    DrillSettingsFragment settings = (DrillSettingsFragment) panel.getChildFragmentManager().findFragmentByTag("drill_settings");
    RecyclerView options = settings.getDialog().findViewById(R.id.list_options);
    View more = Screens.row(options, main.getString(R.string.passing_score)).findViewById(R.id.button_more_buttons);
    more.performClick();
    idle();
    // The delay slider is set to 40, which the end screen later shows as the delay par.
    BbxParamsDialog pars = (BbxParamsDialog) settings.getChildFragmentManager().findFragmentByTag("bbx_pars");
    ((SeekBar) pars.getDialog().findViewById(R.id.slider_delay)).setProgress(40);
    pars.getDialog().findViewById(R.id.button_done).performClick();
    settings.getDialog().findViewById(R.id.button_done).performClick();
    // Both dialogs are confirmed, the inner one first, before any round is fired.
    idle();

    shoot(3); // delay scores about 50 (a half-second hold), 0, 0 (a recoil and a hold each)
    train.getView().findViewById(R.id.stopBtn).performClick();
    idle();
    ParTransitionFragment end = (ParTransitionFragment) train.getChildFragmentManager().findFragmentByTag("drill_summary");
    assertNotNull(end);
    View root = end.getDialog().getWindow().getDecorView();
    assertEquals("40", ((TextView) root.findViewById(R.id.label_delay_par)).getText().toString());
    // Two of the three targets appear in the delay list, and the transition par, which was never
    // set, shows the not-set text.
    assertEquals(2, ((RecyclerView) root.findViewById(R.id.list_delay)).getAdapter().getItemCount());
    assertEquals(main.getString(R.string.not_set), ((TextView) root.findViewById(R.id.label_transition_great)).getText().toString());
  }

  @Test
  public void favouriteRunIsOfferedForComparisonAndPickingItStartsTheComparison() {
    shoot(2);
    train.getView().findViewById(R.id.stopBtn).performClick();
    idle();
    View trace = page("MULTIPLE_TARGETS_TRACE", MultipleTargetTraceFragment.class).getView();
    trace.findViewById(R.id.button_favorite).performClick();
    idle();
    // The favourite button adds the session just finished to the comparison list.
    assertTrue(MultipleTargetCompareController.isInCompareList(DataController.getInstance().getSession()));

    // A second run is recorded without pressing stop, and the compare button then offers the
    // favourite.
    shoot(2); // the next run is compared with the favourite
    trace.findViewById(R.id.button_compare).performClick();
    idle();
    CompareDataFragment compare = (CompareDataFragment) Screens.child(pager, MultipleTargetTraceFragment.class)
        .getChildFragmentManager().findFragmentByTag("compare");
    RecyclerView list = compare.getDialog().findViewById(R.id.list_compare);
    // Only the favourited run is offered, and picking it by its drill name starts an active
    // comparison.
    assertEquals(1, list.getAdapter().getItemCount());
    Screens.row(list, "Box Targets").performClick();
    idle();
    assertTrue(MultipleTargetCompareController.getInstance().hasActiveComparison());
  }
}
