/*
 * Drives the history tab over two sessions recorded through SessionData. It checks the stats
 * card's totals, its seven-day bar chart and the filter button, then the charts card's four pager
 * pages. setUp records the sessions before the main screen is built, so the tab's list binds with
 * both. Each test reads cards by adapter position, 0 for the stats card and 1 for the charts card,
 * and idles the main looper after every click or page change so posted work finishes before the
 * assertions read the views.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.training.Session;
import app.training.ShotHistory;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.rd.PageIndicatorView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.DescriptionActivity;
import com.velrazo.croberts.mantis.activities.FilterActivity;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.MainScreen;
import com.velrazo.croberts.mantis.customviews.HistoryBarChart;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

/** The history tab: its stats card, its four charts and the filter, over sessions saved as the app saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HistoryTabTest {
  /**
   * Built anew in setUp for each test; list is the history tab's RecyclerView that both tests read
   * their cards from.
   */
  private MainActivity main;
  private HistoryFragment history;
  private RecyclerView list;

  @Before
  public void setUp() {
    // Clears state left by earlier tests before anything is recorded, so the counts below cover
    // exactly these two sessions.
    TestSupport.reset();
    SessionData.offline();
    // Two sessions of two and three shots, so the stats card should count 2 sessions and 5 shots.
    SessionData.record(0.1f, 0.2f);
    SessionData.record(0.3f, 0.1f, 0.5f);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the history is looked at a moment later
    main = Screens.main();
    // Tab index 1 is the history tab; the cast fails if another fragment comes back.
    history = (HistoryFragment) MainScreen.tapTab(main, 1);
    list = history.getView().findViewById(R.id.history_list);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void statsCardSumsTheSessionsAndItsWindowTabsRedrawTheDailyBars() {
    View stats = list.findViewHolderForAdapterPosition(0).itemView;
    assertEquals("2", text(stats, R.id.sessions_view));
    assertEquals("5", text(stats, R.id.shots_view));
    // The expected average is weighted by shot count, not a mean of the two session averages: with
    // averages 8.0 and 9.0 it is (16 + 27) / 5 = 8.6, where a plain mean gives 8.5.
    double average = (Session.findById(1).averageScore * 2 + Session.findById(2).averageScore * 3) / 5;
    // Formatting with the default locale, as the card does, keeps the comparison valid where the
    // decimal separator is a comma.
    assertEquals(String.format(Locale.getDefault(), "%.1f", average), text(stats, R.id.average_score_view));

    RecyclerView windows = stats.findViewById(R.id.time_window_toggle);
    // Screens.row scrolls the toggle's list until a row shows the seven-day label, then that row
    // is clicked.
    Screens.row(windows, main.getString(R.string.seven_d)).performClick();
    idle();
    // Fetched again after the click, since the card may be rebound and the old itemView reference
    // could still show the previous window.
    stats = list.findViewHolderForAdapterPosition(0).itemView;
    HistoryBarChart chart = stats.findViewById(R.id.bar_chart);
    assertEquals(7, chart.entries.size()); // today and the six days before it
    // Index 6 is today's bar; both sessions were recorded during the test, so all five shots fall
    // on it.
    assertEquals(5, ((HistoryBarChart.BarEntry) chart.entries.get(6)).getValue());

    history.getView().findViewById(R.id.button_filter).performClick();
    // The shadow records started intents instead of launching them, so the filter screen is
    // checked by its component class name.
    Intent filter = shadowOf(main).getNextStartedActivity();
    assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
  }

  @Test
  public void chartsCardPagesThroughFourChartsAndAFlawSliceLeadsToItsDescription() {
    // The charts card is scrolled to and laid out first; a position with no bound view holder
    // would give null below.
    list.scrollToPosition(1);
    idle();
    View card = list.findViewHolderForAdapterPosition(1).itemView;
    ViewPager2 pager = card.findViewById(R.id.chart_pager);
    PageIndicatorView dots = card.findViewById(R.id.page_indicator_view);
    assertEquals(4, pager.getAdapter().getItemCount());
    // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, here the
    // position, and adds it to the history fragment's child manager.
    RadarChartFragment radar = (RadarChartFragment) history.getChildFragmentManager().findFragmentByTag("f0");
    assertTrue(radar.getView().findViewById(R.id.radar_chart) != null);

    // Passing false skips the smooth scroll, so the page changes at once and one idle suffices.
    pager.setCurrentItem(1, false);
    idle();
    assertEquals(1, dots.getSelection());
    PieGraphFragment pie = (PieGraphFragment) history.getChildFragmentManager().findFragmentByTag("f1");
    // The first slice of the angles pie is read from the shared ShotHistory, the same data the
    // chart draws.
    PieEntry flaw = (PieEntry) ShotHistory.getInstance().angles.slices.get(0);
    // Passing true makes the chart call its value-selected listener, which opens the dialog
    // checked next.
    pie.pieChart.highlightValue(new Highlight(flaw.getX(), flaw.getY(), 0), true); // a tap on that slice
    idle();
    assertTrue(Screens.dialogText().contains(flaw.getLabel()));
    ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
    // The dialog's okay button starts DescriptionActivity with a "problem" extra.
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(DescriptionActivity.class.getName(), open.getComponent().getClassName());
    assertNotNull(open.getStringExtra("problem"));

    pager.setCurrentItem(2, false);
    idle();
    // The page 2 fragment is looked up only after the pager has moved to it and idled.
    GalaxyFragment galaxy = (GalaxyFragment) history.getChildFragmentManager().findFragmentByTag("f2");
    assertEquals(View.VISIBLE, galaxy.getView().findViewById(R.id.chart_warning).getVisibility()); // under 50 shots
    pager.setCurrentItem(3, false);
    idle();
    assertNotNull(history.getChildFragmentManager().findFragmentByTag("f3"));
    // The activity is still running after all four pages have been created.
    assertFalse(main.isFinishing());
  }
}
