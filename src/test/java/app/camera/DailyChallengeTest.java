package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import app.training.DailyLibrary;
import app.training.Drill;
import app.training.Session;
import backend.ServerRule;
import com.github.mikephil.charting.charts.BarChart;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily challenge row of the drill list: saving it (up to five) and today's standings. */
@RunWith(RobolectricTestRunner.class)
public class DailyChallengeTest {
  @Rule public ServerRule backend = new ServerRule();
  private MainActivity main;
  private Drill daily;

  @Before
  public void setUp() {
    TestSupport.reset();
    main = Screens.main();
    daily = DailyLibrary.getInstance().getDailyDrill();
  }

  @Test
  public void dailyChallengeIsSavedUpToFive() {
    CheckBox save = Screens.drillRow(main, daily.getTitle()).findViewById(R.id.save_challenge);
    save.performClick();
    assertTrue(DailyLibrary.getInstance().isSaved(daily));
    assertEquals("SAVED", save.getText().toString());
    save.performClick(); // today's daily is unsaved at once
    assertFalse(DailyLibrary.getInstance().isSaved(daily));

    // five older dailies saved already: no room for today's
    for (int i = 0; i < 5; i++) {
      // Index i == sequence - 1 is today's daily, so index 5 is saved in its place and today's
      // stays unsaved.
      Drill other = (Drill) DailyLibrary.getInstance().drills.get(i == daily.sequence - 1 ? 5 : i);
      DailyLibrary.getInstance().saveDrill(other);
    }
    // With five already saved the save fails, and the box is unchecked again.
    save.performClick();
    assertFalse(DailyLibrary.getInstance().isSaved(daily));
    assertFalse(save.isChecked());
  }

  @Test
  public void finishedDailyShowsWhereTheScoreStandsAmongTodaysShooters() throws Exception {
    int today = DailyLibrary.getInstance().todayIndex();
    // Three other shooters today, with scores of 62, 75 and 94.
    for (double other : new double[] {62, 75, 94}) {
      backend.server.call("get-daily-stats", new JSONObject().put("daily_id", today)
          .put("phone_id", "phone-" + other).put("score", other).put("best_score", other));
    }
    // a finished daily: the train screen shows the drill's own summary, the standings dialog (TrainFragment.showSummary)
    Session finished = Session.createDefault();
    finished.averageScore = 87.5f;
    finished.dailyId = daily.sequence;
    finished.extras.put("drill_completed", true);
    // For a finished session the daily's own fragment is the standings dialog.
    DailyStatsFragment stats = (DailyStatsFragment) daily.createFragment(finished);
    stats.show(Screens.drillList(main).getChildFragmentManager(), "drill_summary");
    idle();
    View root = stats.getDialog().getWindow().getDecorView();
    // two of the four shooters today are below 87.5
    assertEquals(main.getString(R.string.your_score_percentile, main.getString(R.string.score_of, "87.5"), "50%"),
        ((TextView) root.findViewById(R.id.label_status)).getText().toString());
    BarChart chart = root.findViewById(R.id.view_barchart);
    // One bar per 10-point bracket, so 10 bars.
    assertEquals(10, chart.getData().getEntryCount());
    // the server counts the three others, the app adds this shooter: a quarter in the 90 bracket
    assertEquals(25f, chart.getData().getDataSetByIndex(0).getEntryForIndex(8).getY(), 0f);
    // The loading view hides once the standings have arrived.
    assertEquals(View.GONE, root.findViewById(R.id.view_loading).getVisibility());
    stats.dismiss();

    // back on the list the daily offers its standings
    Screens.drillList(main).loadItems();
    View row = Screens.drillRow(main, daily.getTitle());
    assertEquals("50%", ((TextView) row.findViewById(R.id.label_percentile)).getText().toString());
    // The row's stats view reopens the same standings dialog.
    row.findViewById(R.id.view_stats).performClick();
    idle();
    assertTrue(Screens.child(Screens.drillList(main), DailyStatsFragment.class).getDialog().isShowing());
  }
}
