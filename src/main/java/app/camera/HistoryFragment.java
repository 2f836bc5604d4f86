/*
 * Shows the training history as one scrolling list: a stats card with a time-window tab bar and a
 * per-day bar chart comes first, a pager of four chart pages second, and one card per session
 * after that. loadSessions rebuilds visibleItems from the current sessionData filter.
 * HistoryAdapter picks a holder by each item's index field: 0 for stats, 1 for charts, 2 for a
 * session. Tapping a tab writes the window into sessionData, then recomputes the stats, reloads
 * the rows, redraws the list and refreshes the filter header. The fragment-level timeWindowAdapter
 * is only set once the stats card's holder is created, so the resync in onResume waits for it.
 */
package app.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.HistoryBarChart;

import app.training.AppSettings;
import app.training.Session;
import app.training.CourseManager;
import app.training.Drill;
import app.training.SessionFilter;
import app.training.SessionStats;
import app.training.ShotHistory;
import app.ui.MessageDialog;
import app.ui.TabAdapter;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;
import training.BaseHistoryFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryFragment extends BaseHistoryFragment {

    /**
     * Assigned by the stats card's holder, not here; it stays null until the list first builds
     * that row, and each new stats holder replaces it.
     */
    public TabAdapter timeWindowAdapter;
    /**
     * Badge showing how many parts the filter description has; refreshEmptyState dereferences this
     * field, so it must be set before that runs.
     */
    protected TextView filterCountView;
    /**
     * The one adapter for every row type; getAdapter hands it to the base class, which drives the
     * list through it.
     */
    protected HistoryAdapter statsAdapter = new HistoryAdapter();
    /**
     * Formats recoil MOA with at least one integer digit and one decimal, e.g. 2.37 gives "2.4".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.0");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        // Looked up before the base class binds its own views, because refreshEmptyState writes to
        // this badge.
        filterCountView = root.findViewById(R.id.filter_count);
        super.bindViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resyncs the tab bar with the stored window only once the stats row exists; any exception
        // during the reload is swallowed, so resuming still reaches the course check below.
        try {
            if (timeWindowAdapter != null) {
                int timeWindow = sessionData.getDateIndex();
                timeWindowAdapter.setSelectedIndex(timeWindow);
                timeWindowAdapter.notifyDataSetChanged();
                loadSessions();
                statsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}

        // When drill 0 is completed and the course is on challenge 4, the filter goes back to
        // defaults; the same condition makes matching session rows pulse in bindSession.
        if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 4) {
            sessionData.resetToDefaults();
        }
    }

    @Override
    protected void loadSessions() {
        // Shots are loaded into the shared ShotHistory with the current filter before the session
        // rows are built.
        ShotHistory gunHistory = ShotHistory.getInstance();
        gunHistory.loadShots(sessionData);

        SessionStats stats = SessionStats.load(sessionData);
        sessions = stats.getSessions();
        // More than seven matching sessions starts the filter animation; seven or fewer do not.
        if (sessions.size() > 7) {
            startFilterAnimation();
        }

        // The row list is rebuilt from scratch: position 0 is the stats card, position 1 the
        // charts card, and session i sits at position i + 2, so three sessions give five rows.
        visibleItems.clear();
        SessionItem statsItem = new SessionItem();
        statsItem.index = 0; // View type 0 for stats card
        visibleItems.add(statsItem);

        SessionItem chartsItem = new SessionItem();
        chartsItem.index = 1; // View type 1 for charts card
        visibleItems.add(chartsItem);

        for (int sessionIndex = 0; sessionIndex < sessions.size(); sessionIndex++) {
            SessionItem sessionView = new SessionItem();
            sessionView.session = (Session) sessions.get(sessionIndex);
            sessionView.index = 2; // View type 2 for session cards
            visibleItems.add(sessionView);
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return statsAdapter;
    }

    @Override
    protected void refreshEmptyState() {
        // Replaces sessionData with a fresh object from SessionFilter.create, so every later
        // reader in this fragment sees the new filter.
        sessionData = SessionFilter.create();
        String description = sessionData.describe(getContext());
        filterText.setText(description);

        // With active filter data, the badge shows the number of slash-separated parts of the
        // description ("A/B/C" shows 3) and the button turns red; otherwise the badge and the
        // warning are hidden and the button turns gray.
        if (sessionData.hasData()) {

            filterCountView.setVisibility(View.VISIBLE);
            filterCountView.setText(String.valueOf(description.split("/").length));
            filterWarningText.setVisibility(View.VISIBLE);
            filterButton.setBackgroundColor(getResources().getColor(R.color.mantisRed));
        } else {
            filterCountView.setVisibility(View.GONE);
            filterWarningText.setVisibility(View.GONE);
            filterButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Maps each SessionItem's index to a row type and dispatches binding to the matching holder;
     * it reads visibleItems directly, so it must be notified after loadSessions replaces that
     * list.
     */
    private class HistoryAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 gets the stats card, type 1 the charts card, and any other type a session
            // card.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_stats_chart, parent, false);
                return new StatsViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_charts, parent, false);
                return new ChartsViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
                return new SessionViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            // Once loadSessions has run, this is two plus the number of sessions.
            return visibleItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The index field set in loadSessions doubles as the view type.
            return ((SessionItem) visibleItems.get(position)).index;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SessionItem item = (SessionItem) visibleItems.get(position);
            // Only types 0, 1 and 2 are bound; any other type is left as inflated.
            if (getItemViewType(position) == 0) {
                ((StatsViewHolder) holder).refreshStats();
            } else if (getItemViewType(position) == 1) {
                ((ChartsViewHolder) holder).updateTriggerText();
            } else if (getItemViewType(position) == 2) {
                ((SessionViewHolder) holder).bindSession(item);
            }

        }

        /**
         * Stats card: owns the time-window tab bar and the per-day bar chart, plus the totals,
         * streak, gap and goal fields derived from them.
         */
        public class StatsViewHolder extends RecyclerView.ViewHolder {

            private HistoryBarChart chart;
            private TextView sessionsView;
            private TextView shotsView;
            private TextView averageScoreView;
            private TextView longestStreakView;
            private TextView longestGapView;
            private TextView goalAchievedView;
            private TextView longestStreakTitle;
            private TextView longestGapTitle;
            private TextView goalAchievedTitle;
            private TextView goalLabel;
            private RecyclerView timeWindowToggle;
            
            // Time window constants
            private final int ONE_DAY = 0;
            private final int SEVEN_DAYS = 1;
            private final int TWO_WEEKS = 2;
            private final int ONE_MONTH = 3;
            private final int THREE_MONTHS = 4;
            private final int SIX_MONTHS = 5;
            private final int TWELVE_MONTHS = 6;
            private final int ALL_TIME = 7;
            /**
             * CUSTOM lies past the eight tabs; windowDays and getTitle treat it, and any other
             * unknown index, as the custom case.
             */
            private final int CUSTOM = 8;

            public StatsViewHolder(@NonNull View itemView) {
                super(itemView);

                sessionsView = itemView.findViewById(R.id.sessions_view);
                shotsView = itemView.findViewById(R.id.shots_view);
                averageScoreView = itemView.findViewById(R.id.average_score_view);
                longestStreakView = itemView.findViewById(R.id.longest_streak_view);
                longestGapView = itemView.findViewById(R.id.longest_gap_view);
                goalAchievedView = itemView.findViewById(R.id.goal_achieved_view);
                longestStreakTitle = itemView.findViewById(R.id.longest_streak_title);
                longestGapTitle = itemView.findViewById(R.id.longest_gap_title);
                goalAchievedTitle = itemView.findViewById(R.id.goal_achieved_title);
                goalLabel = itemView.findViewById(R.id.goal_label);
                chart = itemView.findViewById(R.id.bar_chart);
                timeWindowToggle = itemView.findViewById(R.id.time_window_toggle);

                // Eight columns for eight tabs keep the whole bar on one row; the new adapter is
                // also stored in the fragment field so onResume can resync it.
                GridLayoutManager layoutManager = new GridLayoutManager(HistoryFragment.this.getActivity(), 8);
                timeWindowToggle.setLayoutManager(layoutManager);
                timeWindowAdapter = new TabAdapter();
                timeWindowAdapter.setCount(8);
                timeWindowAdapter.setProvider(new TabAdapter.TabProvider() {

                    @Override
                    public void onTabClick(int position) {
                        // The window is stored in the filter first, so refreshStats, loadSessions
                        // and SessionStats.load all see the new choice.
                        sessionData.setDateIndex(position);
                        timeWindowAdapter.setSelectedIndex(position);
                        refreshStats();

                        loadSessions();
                        // Stats are loaded a second time only to decide whether the no-data view
                        // shows; INVISIBLE keeps its space in the layout.
                        SessionStats stats = SessionStats.load(sessionData);
                        if (stats.getSessions().isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.INVISIBLE);
                        }

                        // The whole list is redrawn because loadSessions replaced every row; the
                        // filter header is refreshed last.
                        HistoryAdapter.this.notifyDataSetChanged();
                        refreshEmptyState();
                    }

                    @Nullable
                    @Override
                    public Context getContext() {
                        return HistoryFragment.this.getContext();
                    }

                    @Nullable
                    @Override
                    public String getTitle(int position) {
                        // Titles follow the same index order as the window constants; any index
                        // past ALL_TIME gets a fixed label.
                        if (position == ONE_DAY) {
                            return getString(R.string.one_d);
                        } else if (position == SEVEN_DAYS) {
                            return getString(R.string.seven_d);
                        } else if (position == TWO_WEEKS) {
                            return getString(R.string.two_w);
                        } else if (position == ONE_MONTH) {
                            return getString(R.string.one_m);
                        } else if (position == THREE_MONTHS) {
                            return getString(R.string.three_m);
                        } else if (position == SIX_MONTHS) {
                            return getString(R.string.six_m);
                        } else if (position == TWELVE_MONTHS) {
                            return getString(R.string.twelve_m);
                        } else if (position == ALL_TIME) {
                            return getString(R.string.all);
                        } else {
                            return "CUST";
                        }
                    }

                    @Nullable
                    @Override
                    public Drawable getIcon(int position) {
                        return null;
                    }
                });
                timeWindowToggle.setAdapter(timeWindowAdapter);
                timeWindowAdapter.setSelectedIndex(sessionData.getDateIndex());



                View chartInfoIcon = itemView.findViewById(R.id.bar_chart_info);
                // Opens a dialog with the bar-chart explanation and a single done button.
                chartInfoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.show2(HistoryFragment.this.getLayoutInflater(), HistoryFragment.this.getContext(), null, getString(R.string.history_bar_chart_info), null, getString(R.string.done), null, null);
                    }
                });
            }

            /**
             * Takes and returns epoch seconds: it moves the local calendar to 12 AM of the same
             * day, and the final division by 1000 drops the millisecond field, which is never
             * cleared.
             */
            long startOfDay(long time) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time * 1000);
                cal.set(Calendar.AM_PM, Calendar.AM);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTimeInMillis() / 1000;
            }

            /**
             * Returns local midnight, in milliseconds, of the day days - 1 before today, so the
             * span covers exactly that many calendar days including today: 1 gives today's
             * midnight and 7 gives midnight six days ago.
             */
            long startOfDaysAgo(int days) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -(days-1));
                // Calendar gives milliseconds; startOfDay takes and returns seconds, and the
                // chart range is in milliseconds.
                return startOfDay(calendar.getTimeInMillis() / 1000) * 1000;
            }

            /**
             * Maps a window index to its span in days; 0 marks all time and -1 the custom range,
             * and refreshStats picks a different start date for each.
             */
            public int windowDays(int window) {
                if (window == ONE_DAY) {
                    return 1;
                } else if (window == SEVEN_DAYS) {
                    return 7;
                } else if (window == TWO_WEEKS) {
                    return 14;
                } else if (window == ONE_MONTH) {
                    return 31;
                } else if (window == THREE_MONTHS) {
                    return 92;
                } else if (window == SIX_MONTHS) {
                    return 184;
                } else if (window == TWELVE_MONTHS) {
                    return 365;
                } else if (window == ALL_TIME) {
                    return 0; // Special case for all time
                } else {
                    return -1; // Custom time window
                }
            }

            public void refreshStats() {
                // The goal label and the goal comparison below both use the daily shot goal from
                // settings.
                goalLabel.setText(String.format(getString(R.string.num_shots), AppSettings.getInstance().getShotsPerDayGoal()));

                int selectedIndex = timeWindowAdapter.getSelectedIndex();
                // The one-day and seven-day windows hide the streak, gap and goal rows; every
                // other window shows them.
                boolean isOneDay = selectedIndex == ONE_DAY || selectedIndex == SEVEN_DAYS;
                int visibility = isOneDay ? View.GONE : View.VISIBLE;

                longestGapView.setVisibility(visibility);
                longestStreakView.setVisibility(visibility);
                goalAchievedView.setVisibility(visibility);
                longestGapTitle.setVisibility(visibility);
                longestStreakTitle.setVisibility(visibility);
                goalAchievedTitle.setVisibility(visibility);

                // Compute start & end depending on time window
                int days = windowDays(selectedIndex);
                long beginDate;
                long endDate;
                // Custom uses the filter's own from and to range. Otherwise the range ends now:
                // all time passes begin equal to end, and the others start at local midnight, e.g.
                // SEVEN_DAYS at midnight six days ago.
                if (days == -1) {
                    // The filter gives seconds; the chart takes milliseconds.
                    beginDate = sessionData.getFromTimestamp() * 1000;
                    endDate = sessionData.getToTimestamp() * 1000;
                } else {
                    endDate = new Date().getTime();
                    if (days == 0) {
                        beginDate = endDate;
                    } else {
                        beginDate = startOfDaysAgo(days);
                    }
                }
                // One bar entry per chart slot; these values drive both the chart and the streak
                // counts below.
                ArrayList<HistoryBarChart.BarEntry> barChartSessions = SessionStats.buildHistoryChart(sessionData, beginDate, endDate);

                chart.setValues(barChartSessions);
                Log.i("sample", String.valueOf(endDate) + " " + String.valueOf(beginDate));

                // Session, shot and score totals come from the filter alone; the chart range is
                // not passed to them.
                int allSessionsCount = SessionStats.countSessionsAll(sessionData);
                Log.i("sample", String.valueOf(allSessionsCount));
                sessionsView.setText(String.format(Locale.getDefault(), "%d", allSessionsCount));

                int sessionShotCount = SessionStats.sumShotsAll(sessionData);
                shotsView.setText(String.format(Locale.getDefault(), "%d", sessionShotCount));

                double avgScore = SessionStats.averageScoreAll(sessionData);
                averageScoreView.setText(String.format(Locale.getDefault(), "%.1f", avgScore));

                int goalShots = AppSettings.getInstance().getShotsPerDayGoal();

                // Walks the bars in order and counts only highlighted ones. A bar at or above the
                // goal extends the streak and ends the gap, a bar below does the reverse, and
                // unhighlighted bars change nothing. E.g. goal 50 with highlighted values 60, 70,
                // 10, 80 gives a streak of 2, a gap of 1 and 3 achieved days.
                int currentGapLength = 0;
                int longestGapLength = 0;
                int achievedDays = 0;
                int currentStreakLength = 0;
                int longestStreakLength = 0;
                for (HistoryBarChart.BarEntry bar : barChartSessions) {
                    if (bar.isHighlighted()) {
                        if (bar.getValue() >= goalShots) {
                            achievedDays += 1;
                            currentGapLength = 0;
                            currentStreakLength += 1;
                        } else {
                            currentGapLength += 1;
                            currentStreakLength = 0;
                        }
                        longestGapLength = Math.max(longestGapLength, currentGapLength);
                        longestStreakLength = Math.max(longestStreakLength, currentStreakLength);
                    }
                }

                longestStreakView.setText(String.format(getString(R.string.days_in_a_row), longestStreakLength));
                // The gap uses the same days-in-a-row string as the streak.
                longestGapView.setText(String.format(getString(R.string.days_in_a_row), longestGapLength));
                // Integer arithmetic truncates before the float conversion, and the divisor counts
                // every bar, highlighted or not: 2 of 3 bars gives 66, and an empty list divides
                // by 1 and gives 0.
                float achievedPct = achievedDays * 100 / Math.max(barChartSessions.size(), 1);
                goalAchievedView.setText(String.format(getString(R.string.something_percent), (int) achievedPct));
            }
        }

        // View holder for charts fragment
        public class ChartsViewHolder extends RecyclerView.ViewHolder {

            private TextView triggerControlText;
            private ViewPager2 chartPager;
            private PageIndicatorView pageIndicator;
            private ChartPagerAdapter chartPagerAdapter;

            public ChartsViewHolder(@NonNull View itemView) {
                super(itemView);
                triggerControlText = itemView.findViewById(R.id.trigger_control_text);
                chartPager = itemView.findViewById(R.id.chart_pager);
                pageIndicator = itemView.findViewById(R.id.page_indicator_view);
                // Four dots, one per page of ChartPagerAdapter.
                pageIndicator.setCount(4);
                // Chart pages are hosted by this fragment's child manager.
                chartPagerAdapter = new ChartPagerAdapter(HistoryFragment.this.getChildFragmentManager(), getLifecycle());
                pageIndicator.setPadding(10);

                chartPager.setAdapter(chartPagerAdapter);
                // Keeps the dot indicator on whichever page the pager shows.
                chartPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        pageIndicator.setSelected(position);
                    }
                });
            }

            public void updateTriggerText() {
                // Index 7 is ALL_TIME and uses its own string; any other index takes the filter's
                // date label, so the text reads as the trigger label, a space, then the window.
                int timeWindow = sessionData.getDateIndex();
                String timeWindowText = timeWindow == 7 ? getString(R.string.all_time) : sessionData.getDateLabel(timeWindow);
                String triggerLabel = getString(R.string.trigger_control);
                String combinedText = triggerLabel + " " + timeWindowText;
                triggerControlText.setText(combinedText);
            }
        }

        /**
         * Session card: adds average score, average time and a course-challenge label to the base
         * session row, and owns a background animator that must be stopped when the holder is
         * reused.
         */
        public class SessionViewHolder extends com.velrazo.croberts.mantis.customviews.SessionViewHolder {

            private TextView avgScoreText;
            private TextView avgTimeText;
            private View timeContainer;
            private View scoreContainer;
            private TextView courseLabel;
            private ValueAnimator animator;

            public SessionViewHolder(@NonNull View itemView) {
                super(itemView);

                avgScoreText = itemView.findViewById(R.id.text_avg_score);
                avgTimeText = itemView.findViewById(R.id.text_avg_time);
                timeContainer = itemView.findViewById(R.id.container_time);
                scoreContainer = itemView.findViewById(R.id.container_score);
                courseLabel = itemView.findViewById(R.id.label_course);
            }

            public void bindSession(SessionItem item) {

                Session session = item.session;

                // An unknown drill id falls back to drill 0, so the drill flags read below never
                // come from null.
                Drill drill = Drill.getById(session.drillId);
                if (drill == null) {
                    drill = Drill.getById(0);
                }

                // Holders are recycled, so a pulse started for an earlier session is cancelled and
                // the gray background restored before this session is bound.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                    itemView.setBackgroundColor(ThemeViews.getThemeGray());
                }

                String challengeState = CourseManager.getSessionChallengeLabel(HistoryFragment.this.getContext(), session);
                if (challengeState != null) {
                    courseLabel.setVisibility(View.VISIBLE);
                    courseLabel.setText(challengeState);

                    // Under the same course condition as onResume, a drill-0 session of exactly
                    // five shots pulses from gray to faded red; animator keeps the pulse so the
                    // next bind can stop it.
                    if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 4) {
                        if (drill.drillId == 0 && session.getShotCount() == 5) {
                            animator = Utilities.animateBackgroundColor(itemView, ThemeViews.getThemeGray(), getResources().getColor(R.color.mantisRed40));
                        }
                    }
                } else {
                    courseLabel.setVisibility(View.GONE);
                }

                // The base class binds the shared fields; item.ready is read again by the click
                // handler below.
                bind(session, item.ready);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A ready row opens for review; a row waiting to be deleted cancels its
                        // swipe and is redrawn at its current position.
                        if (item.ready) {
                            openReviewSession(session.sqlId);
                        } else {
                            sessionManager.cancelSwipe(item);
                            HistoryAdapter.this.notifyItemChanged(visibleItems.indexOf(item));
                        }
                    }
                });

                // This pattern drops a leading zero: 0.5 shows ".5" and 12.34 shows "12.3".
                DecimalFormat format = new DecimalFormat("#.0");
                String avgScore = format.format(session.averageScore);

                avgScoreText.setText(avgScore);
                // Time shows only when the session has a time and the drill uses averages;
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                if (session.hasTimeDisplay() && drill.usesAverage()) {
                    timeContainer.setVisibility(View.VISIBLE);
                    avgTimeText.setText(session.getTimeDisplay());
                } else {
                    timeContainer.setVisibility(View.INVISIBLE);
                }

                if (drill.scored) {
                    scoreContainer.setVisibility(View.VISIBLE);
                } else {
                    scoreContainer.setVisibility(View.INVISIBLE);
                }

                String drillName = session.drillName;
                // A session with no drill name shows "Open Training"; otherwise recoil drills may
                // append MOA, and mirrored drills get a plural shot-count title.
                if (drillName == null) {
                    drillNameText.setText("Open Training");
                } else {
                    if (drill.supportsRecoil()) {
                        DebugLog.logInfo(logTag, "Is hold: " + drill.drillId);
                        // A missing moa extra reads as 0 and appends nothing; e.g. 1.84 appends "
                        // MOA - 1.8".
                        double recoilMoa = session.extras.optDouble("moa", 0);
                        if (recoilMoa > 0) {
                            drillName += " MOA - " + percentFormat.format(recoilMoa);
                        }
                    } else if (drill.mirrored) {
                        drillName = getResources().getQuantityString(R.plurals.number_shots, session.getShotCount(), session.drillName, session.getShotCount());
                    }

                    drillNameText.setText(drillName);
                }


                String fireType;
                // Fire type 2 is dry, 1 is live, and any other value is CO2.
                if (session.fireType == 2) {
                    fireType = getString(R.string.dry);
                } else if (session.fireType == 1) {
                    fireType = getString(R.string.live);
                } else {
                    fireType = getString(R.string.co2);
                }
                // The make and model follow a bullet only when the session has a firearm.
                if (session.getFirearm() != null) {
                    subtitleText.setText(fireType + " • " + session.getFirearm().make + " " + session.getFirearm().model);
                } else {
                    subtitleText.setText(fireType);
                }
            }
        }
    }
    
    // Adapter for charts view pager
    public class ChartPagerAdapter extends FragmentStateAdapter {

        /**
         * Built with the fragment's child manager and lifecycle, so the chart pages belong to this
         * fragment.
         */
        public ChartPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the radar, pie, galaxy and horizontal bar pages in that order; ViewPager2
            // only asks for positions below getItemCount, that is 0 to 3.
            switch (position) {
                case 0:
                    return new RadarChartFragment();
                case 1:
                    return new app.camera.PieGraphFragment();
                case 2:
                    return new app.camera.GalaxyFragment();
                case 3:
                    return new app.camera.HorizontalBarFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return 4; // 4 chart options
        }
    }
}
