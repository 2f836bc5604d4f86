/*
 * Shows a multi-target drill session as a list of per-target rows with score and time columns, a
 * four-tab metric selector, and summary score and time labels. Most shared state is read from
 * static fields of MultipleTargetController on every refresh: offset picks my session, the
 * compared session or the versus view, and the index picks the metric. showSession is the central
 * redraw. It rebuilds shotRows from the displayed session's targets, refreshes the labels and the
 * toggle button, then notifies the adapter. It runs after the first layout, on resume, when the
 * current shot changes and when the shot is cleared. Tab clicks, the toggle and aggregate-row
 * clicks change the shared state and then call DataController.notifyShotsCleared.
 */
package app.compare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.ShotFragment;
import app.core.DataController;
import app.targets.MultipleTargetAggregate;
import app.targets.MultipleTargetCompareController;
import app.targets.MultipleTargetController;
import app.targets.TraceMetrics;
import app.training.Drill;
import app.training.Shot;
import app.ui.TabAdapter;
import androidx.core.content.ContextCompat;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class MultipleTargetDrillFragment extends ShotFragment {

    private String tag = "MultipleTargetDrillFragment";
    private RecyclerView rowsView;
    private TextView drillNameLabel;
    private View timeContainer;
    private View toggleButton;
    private TextView sessionLabel;
    private TextView scoreLabel;
    private TextView timeLabel;
    /**
     * Holds RowItem objects, one per target of the displayed session, in target order; it is a raw
     * list, so the adapter casts each element back to RowItem.
     */
    private ArrayList shotRows = new ArrayList();
    /**
     * The adapter reads shotRows directly, so every change to that list must be followed by
     * notifyDataSetChanged, as showSession does.
     */
    private ShotListAdapter rowAdapter = new ShotListAdapter();
    private TabAdapter tabAdapter = new TabAdapter();

    @Override
    public void updateShotViews() {
        // Passes the selected target of my own session; showSession itself rebuilds the rows from
        // getDisplayedSession, so compare mode still lists the compared session.
        TraceMetrics last = MultipleTargetController.getInstance().getSelectedTarget();
        showSession(last);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tab titles map index 1 to transition, 2 to over travel and 3 to delay; index 0, and any
        // other index, falls through to efficiency.
        tabAdapter.setCount(4);
        tabAdapter.setProvider(new TabAdapter.TabProvider() {
            @Override
            public Drawable getIcon(int index) {
                return null;
            }

            @Override
            public String getTitle(int index) {
                if (index == 1) {
                    return getString(R.string.transition);
                } else if (index == 2) {
                    return getString(R.string.over_travel);
                } else if (index == 3) {
                    return getString(R.string.delay);
                } else {
                    return getString(R.string.efficiency);
                }
            }

            @Override
            public Context getContext() {
                return MultipleTargetDrillFragment.this.getContext();
            }

            @Override
            public void onTabClick(int index) {
                // The chosen index is stored statically on MultipleTargetController, where
                // bindScore and refreshLabels read it; the tab highlight is updated here because
                // the adapter does not derive it itself.
                MultipleTargetController.setIndex(index);
                tabAdapter.setSelectedIndex(index);
                DataController.getInstance().notifyShotsCleared();
            }
        });
    }

    @Override
    public void onShotAdded(Shot shot) {
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        updateShotViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createShotView, inherited from ShotFragment, returns the root view in which all the ids
        // below are looked up.
        View view = createShotView(R.layout.fragment_multiple_target_drill, inflater, container, savedInstanceState);

        rowsView = (RecyclerView) view.findViewById(R.id.list_rows);
        // A grid with a single column lays the rows out as a plain vertical list.
        rowsView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rowsView.setAdapter(rowAdapter);

        drillNameLabel = (TextView) view.findViewById(R.id.label_drill_name);

        RecyclerView tabsLayout = (RecyclerView) view.findViewById(R.id.list_tabs);
        // Four columns put all four metric tabs in one row.
        tabsLayout.setLayoutManager(new GridLayoutManager(getContext(), 4));
        tabsLayout.setAdapter(tabAdapter);

        toggleButton = view.findViewById(R.id.button_toggle_session);
        sessionLabel = (TextView) view.findViewById(R.id.label_toggle_session);
        scoreLabel = (TextView) view.findViewById(R.id.label_score);
        timeLabel = (TextView) view.findViewById(R.id.label_time);
        timeContainer = view.findViewById(R.id.container_time);

        // The first showSession is deferred until the rows list has been through a global layout
        // pass.
        ViewTreeObserver viewTreeObserver = rowsView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before drawing so it fires only once, not on
                    // every later layout.
                    rowsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showSession(getDisplayedSession().getSelectedTarget());
                }
            });
        }

        view.findViewById(R.id.button_explain).setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        return view;
    }

    /**
     * One list row. showSession sets only shot and repeatNumber, so repeat stays null and isHeader
     * stays false, and every row it builds binds as TYPE_SHOT.
     */
    private class RowItem {
        public TraceMetrics shot;
        public MultipleTargetAggregate repeat;
        public String label = null;
        public int repeatNumber = 1;
        public boolean isHeader = false;
    }

    public class ShotListAdapter extends RecyclerView.Adapter {

        /**
         * getItemViewType tests repeat before isHeader, so a row with both set is treated as an
         * aggregate.
         */
        public int TYPE_SHOT = 0;
        public int TYPE_AGGREGATE = 2;
        public int TYPE_HEADER = 3;

        @Override
        public int getItemCount() {
            return shotRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (((RowItem) shotRows.get(position)).repeat != null) {
                return TYPE_AGGREGATE;
            }
            if (((RowItem) shotRows.get(position)).isHeader) {
                return TYPE_HEADER;
            }
            return TYPE_SHOT;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowItem row = (RowItem) shotRows.get(position);
            // The view type is recomputed to choose the holder cast; it must match the choice made
            // in onCreateViewHolder, or the cast fails.
            if (getItemViewType(position) == TYPE_AGGREGATE) {
                ((AggregateHolder) holder).bind(row);
            } else if (getItemViewType(position) == TYPE_HEADER) {
                ((HeaderHolder) holder).bind(row);
            } else {
                ((ShotHolder) holder).bind(row, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_AGGREGATE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mt_aggregate, parent, false);
                return new AggregateHolder(view);
            } else if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mt_header, parent, false);
                return new HeaderHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mt_shot, parent, false);
                return new ShotHolder(view);
            }
        }

        public class AggregateHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView scoreView;
            private TextView timeView;

            public AggregateHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.step_name);
                scoreView = (TextView) view.findViewById(R.id.step_score);
                timeView = (TextView) view.findViewById(R.id.step_time);
            }

            public void bind(RowItem row) {
                MultipleTargetAggregate aggregate = row.repeat;

                // repeatNumber is 1-based, so the first row reads "Repeat #1".
                nameView.setText("Repeat #" + row.repeatNumber);
                scoreView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);

                bindScore(aggregate);
                bindTime(aggregate);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataController.getInstance().notifyShotsCleared();
                    }
                });
            }

            public void bindScore(MultipleTargetAggregate aggregate) {
                // Averages the metric for the currently selected tab; -1 means there is no value
                // and shows "--". The colour depends only on the tab index, not on the value.
                float average = aggregate.averageMetric(MultipleTargetController.getIndex());
                if (average == -1) {
                    scoreView.setText("--");
                } else {
                    scoreView.setText(Utilities.oneDecimalFormat.format(average));
                }
                int valueColor = MultipleTargetController.heatColorForIndex(MultipleTargetController.getIndex());
                scoreView.setTextColor(ContextCompat.getColor(getContext(), valueColor));
            }

            public void bindTime(MultipleTargetAggregate aggregate) {
                // The split passed to buildStats is the delay window of my session's drill, even
                // when the list shows the compared session.
                float split = MultipleTargetController.getInstance().getGameMode().getDelayWindow();
                MultipleTargetAggregate.TargetStats stats = aggregate.buildStats(split);
                timeView.setText(Utilities.twoDecimalFormat.format(stats.timeStats.getValue()));
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            public HeaderHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.step_name);
            }

            public void bind(RowItem row) {
                nameView.setText("Repeat #" + row.repeatNumber);
            }
        }

        public class ShotHolder extends RecyclerView.ViewHolder {
            private ImageView bestScoreIcon;
            private ImageView bestTimeIcon;
            private ImageView worstScoreIcon;
            private ImageView worstTimeIcon;

            private TextView nameView;
            private TextView scoreView;
            private TextView timeView;

            public ShotHolder(View view) {
                super(view);
                worstScoreIcon = (ImageView) view.findViewById(R.id.view_worst_score);
                bestScoreIcon = (ImageView) view.findViewById(R.id.view_best_score);
                worstTimeIcon = (ImageView) view.findViewById(R.id.view_worst_time);
                bestTimeIcon = (ImageView) view.findViewById(R.id.view_best_time);
                nameView = (TextView) view.findViewById(R.id.step_name);
                scoreView = (TextView) view.findViewById(R.id.step_score);
                timeView = (TextView) view.findViewById(R.id.step_time);
            }

            public void bind(RowItem row, final int position) {
                final TraceMetrics metrics = row.shot;

                // Shows "#1", "#2" and so on from the 1-based repeatNumber.
                nameView.setText("#" + row.repeatNumber);
                scoreView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);

                // A trace flagged SHOT_COUNT gets a red name and half alpha. bindScore and
                // bindTime run after this and write itemView alpha again, and the last write, in
                // bindTime, decides the final alpha.
                if (metrics.trace != null && metrics.trace.hasInvalidReason("SHOT_COUNT")) {
                    nameView.setTextColor(ContextCompat.getColor(getContext(),R.color.mantisRed));
                    itemView.setAlpha(0.5f);
                } else {
                    nameView.setTextColor(ContextCompat.getColor(getContext(),R.color.whiteSlight));
                    itemView.setAlpha(1);
                }

                bindScore(metrics, position);
                bindTime(metrics, position);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row hands this target's trace to
                        // DataController.forwardPreview.
                        DataController.getInstance().forwardPreview(metrics.trace);
                    }
                });
            }

            public void bindScore(TraceMetrics metrics, final int position) {

                TraceMetrics compare = null;

                if (metrics.trace.extras.has("INVALID")) {
                    itemView.setAlpha(0.5f);
                } else {
                    itemView.setAlpha(1);
                }

                // In versus mode, compare against the target at the same position of the compared session
                if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
                    MultipleTargetController controller = MultipleTargetCompareController.getInstance().getActiveComparison();
                    if (controller != null) {
                        // When this session has more targets than the compared one, the target is
                        // compared with itself. For example, own score 7.5 minus 7.5 gives 0.0,
                        // and the time difference also comes out as 0.
                        if (position >= controller.getTargetCount()) {
                            compare = metrics;
                        } else {
                            compare = controller.getTargetAt(position);
                        }
                    }
                }

                // Outside versus mode compare stays null, so motherScore is 0 and the row shows
                // the own score, e.g. 7.5. In versus mode, own 6.0 against compared 8.0 shows
                // -2.0. If versus mode has no active comparison, the raw own score is shown, still
                // with a sign prefix and colorForValue.
                float motherScore = compare == null ? 0 : compare.getCombinedScore();
                float ownScore = metrics.getCombinedScore();
                float score = ownScore - motherScore;
                // valueColor starts as the tab index, not a colour resource; it becomes a colour
                // through heatColorForIndex only if shouldOverride is still true.
                int valueColor = MultipleTargetController.getIndex();

                boolean shouldOverride = true;

                // Both icons are reset first because holders are recycled and may still show a
                // previous row's icons.
                worstScoreIcon.setVisibility(View.GONE);
                bestScoreIcon.setVisibility(View.GONE);

                // A missing score (-1) on this target or on the compared target shows "--".
                if (ownScore == -1 || motherScore == -1) {
                    scoreView.setText("--");
                } else {
                    // pendingFlag shows the best-score icon and doneFlag the worst; neither is
                    // shown when the score is missing.
                    if (metrics.pendingFlag) {
                        bestScoreIcon.setVisibility(View.VISIBLE);
                    } else if (metrics.doneFlag) {
                        worstScoreIcon.setVisibility(View.VISIBLE);
                    }
                    String prefix = "";
                    if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
                        prefix = MultipleTargetController.signPrefix(score);
                        valueColor = MultipleTargetController.colorForValue(score);
                        shouldOverride = false;
                        scoreView.setTextColor(ContextCompat.getColor(getContext(), valueColor));
                    }
                    scoreView.setText(prefix + Utilities.oneDecimalFormat.format(score));
                }

                // This covers every case except a present score in versus mode: the text takes the
                // heat colour of the selected tab.
                if (shouldOverride) {
                    valueColor = MultipleTargetController.heatColorForIndex(valueColor);
                    scoreView.setTextColor(ContextCompat.getColor(getContext(), valueColor));
                }
            }

            public void bindTime(TraceMetrics metrics, int position) {
                TraceMetrics compare = null;

                worstTimeIcon.setVisibility(View.GONE);
                bestTimeIcon.setVisibility(View.GONE);
                // The best and worst time icons appear only outside versus mode, readyFlag taking
                // precedence over activeFlag.
                if (MultipleTargetController.offset != MultipleTargetController.modeTwo) {
                    if (metrics.readyFlag) {
                        bestTimeIcon.setVisibility(View.VISIBLE);
                    } else if (metrics.activeFlag) {
                        worstTimeIcon.setVisibility(View.VISIBLE);
                    }
                }

                if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
                    MultipleTargetController controller = MultipleTargetCompareController.getInstance().getActiveComparison();
                    if (controller != null) {
                        if (position >= controller.getTargetCount()) {
                            compare = metrics;
                        } else {
                            compare = controller.getTargetAt(position);
                        }
                    }
                }

                // With no comparison, compareSplit is 0 and the own split is shown. Otherwise the
                // value is compared split minus own split, e.g. 1.20 - 0.95 = 0.25, positive when
                // this target was quicker. This is the reverse of the score order. A compared
                // target whose split is exactly 0 is treated as no comparison.
                float compareSplit = compare == null ? 0 : compare.trace.split;
                float value = compareSplit == 0 ? metrics.trace.split : compareSplit - metrics.trace.split;

                itemView.setAlpha(1);

                String prefix = "";

                // Red remains only for a PAR_TIME-invalid row outside versus mode, which is also
                // dimmed; other non-versus rows become whiteSlight.
                int valueColor = ContextCompat.getColor(getContext(),R.color.mantisRed);

                if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
                    valueColor = ContextCompat.getColor(getContext(), MultipleTargetController.colorForValue(value));
                    prefix = MultipleTargetController.signPrefix(value);

                } else if (metrics.trace != null && metrics.trace.hasInvalidReason("PAR_TIME")) {
                    itemView.setAlpha(0.5f);
                } else {
                    valueColor = ContextCompat.getColor(getContext(),R.color.whiteSlight);
                }

                timeView.setText(prefix + Utilities.twoDecimalFormat.format(value));
                timeView.setTextColor(valueColor);
            }
        }
    }

    /**
     * In versus mode with an active comparison, this returns my average minus the compared
     * average; otherwise it returns the average of the displayed session.
     */
    public float getScoreDelta() {
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            MultipleTargetController compare = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compare != null) {
                return MultipleTargetController.getInstance().getAverage() - compare.getAverage();
            }
        }

        return getDisplayedSession().getAverage();
    }

    /**
     * Only the compare view (modeOne) returns the compared controller. My-session and versus views
     * both return my session, so versus rows list my targets matched by position against the
     * compared session.
     */
    public MultipleTargetController getDisplayedSession() {
        if (MultipleTargetController.offset == MultipleTargetController.modeOne) {
            MultipleTargetController compare = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compare != null) {
                return compare;
            }
        }

        return MultipleTargetController.getInstance();
    }

    /**
     * Transition, delay and over-travel deltas all use compared minus mine, the opposite order to
     * getScoreDelta. They read distanceStats, timeStats and angleStats respectively.
     */
    public float getTransitionDelta() {
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            MultipleTargetController compare = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compare != null) {
                MultipleTargetAggregate.TargetStats mine = MultipleTargetController.getInstance().getCurrentStats();
                return compare.getCurrentStats().distanceStats.getValue() - mine.distanceStats.getValue();
            }
        }

        return getDisplayedSession().getCurrentStats().distanceStats.getValue();
    }

    public float getDelayDelta() {
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            MultipleTargetController compare = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compare != null) {
                MultipleTargetAggregate.TargetStats mine = MultipleTargetController.getInstance().getCurrentStats();
                return compare.getCurrentStats().timeStats.getValue() - mine.timeStats.getValue();
            }
        }

        return getDisplayedSession().getCurrentStats().timeStats.getValue();
    }

    public float getOverTravelDelta() {
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            MultipleTargetController compare = MultipleTargetCompareController.getInstance().getActiveComparison();
            if (compare != null) {
                MultipleTargetAggregate.TargetStats mine = MultipleTargetController.getInstance().getCurrentStats();
                return compare.getCurrentStats().angleStats.getValue() - mine.angleStats.getValue();
            }
        }

        return getDisplayedSession().getCurrentStats().angleStats.getValue();
    }

    /**
     * Any existing "explain" dialog is removed in the same transaction, so at most one is held by
     * the child manager. The back-stack entry lets Back undo the showing, and show commits the
     * transaction.
     */
    public void showExplainDialog() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("explain");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        MultipleTargetExplainListFragment dialogFragment = new MultipleTargetExplainListFragment();
        dialogFragment.show(transaction, "explain");
    }

    // Cycles through my session, the compared session and the versus view
    public void toggleSession() {
        int offset = MultipleTargetController.offset;
        offset++;

        // offset advances by one and returns to mode once it passes modeTwo.
        if (offset > MultipleTargetController.modeTwo) {
            offset = MultipleTargetController.mode;
        }

        // The new mode is stored statically, where getDisplayedSession, the binders and
        // refreshLabels all read it.
        MultipleTargetController.offset = offset;
        DataController.getInstance().notifyShotsCleared();
    }

    public void refreshLabels() {
        Drill drillType = MultipleTargetController.getInstance().getGameMode();
        if (drillType != null) {
            drillNameLabel.setText(drillType.getTitle());
        } else {
            drillNameLabel.setText("");
        }
        updateScoreLabel();

        // Each branch fills timeLabel from a different delta. The last branch uses INVISIBLE
        // rather than GONE for isIndexTwo, so the container keeps its layout space.
        if (MultipleTargetController.isIndexThree()) {
            timeContainer.setVisibility(View.VISIBLE);
            updateTransitionTime();
        } else if (MultipleTargetController.isIndexOne()) {
            timeContainer.setVisibility(View.VISIBLE);
            updateOverTravelTime();
        } else {
            timeContainer.setVisibility(MultipleTargetController.isIndexTwo() ? View.INVISIBLE : View.VISIBLE);
            updateDelayTime();
        }

        // Any offset other than mode or modeOne is labelled as the versus session.
        if (MultipleTargetController.offset == MultipleTargetController.mode) {
            sessionLabel.setText(R.string.my_session);
        } else if (MultipleTargetController.offset == MultipleTargetController.modeOne) {
            sessionLabel.setText(R.string.compare_session);
        } else {
            sessionLabel.setText(R.string.vs_session);
        }
    }

    public void updateScoreLabel() {
        float delta = getScoreDelta();
        String prefix = "";
        // Only versus mode gets a sign prefix and a value-based colour; the other views show the
        // plain average in whiteSlight.
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            prefix = MultipleTargetController.signPrefix(delta);
            int valueColor = MultipleTargetController.colorForValue(delta);
            scoreLabel.setTextColor(ContextCompat.getColor(getContext(), valueColor));
        } else {
            scoreLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.whiteSlight));
        }
        scoreLabel.setText(prefix + Utilities.oneDecimalFormat.format(delta));
    }

    public void updateToggleVisibility() {
        // The toggle is shown only while the compare controller reports a different comparison.
        if (MultipleTargetCompareController.getInstance().isComparisonDifferent()) {
            toggleButton.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setVisibility(View.GONE);
        }
    }

    public void updateTransitionTime() {
        float delta = getTransitionDelta();
        String prefix = "";

        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            prefix = MultipleTargetController.signPrefix(delta);
            int valueColor = MultipleTargetController.colorForValue(delta);
            timeLabel.setTextColor(ContextCompat.getColor(getContext(), valueColor));
        } else {
            timeLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.heat_orange));
        }
        timeLabel.setText(prefix + Utilities.twoDecimalFormat.format(delta));
    }

    public void updateDelayTime() {
        float delta = getDelayDelta();
        String prefix = "";
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            prefix = MultipleTargetController.signPrefix(delta);
            int valueColor = MultipleTargetController.colorForValue(delta);
            timeLabel.setTextColor(ContextCompat.getColor(getContext(), valueColor));
        } else {
            timeLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.whiteSlight));
        }
        timeLabel.setText(prefix + Utilities.twoDecimalFormat.format(delta));

    }

    public void updateOverTravelTime() {
        float delta = getOverTravelDelta();
        String prefix = "";
        if (MultipleTargetController.offset == MultipleTargetController.modeTwo) {
            prefix = MultipleTargetController.signPrefix(delta);
            int valueColor = MultipleTargetController.colorForValue(delta);
            timeLabel.setTextColor(ContextCompat.getColor(getContext(), valueColor));
        } else {
            timeLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.heat_blue));
        }
        timeLabel.setText(prefix + Utilities.twoDecimalFormat.format(delta));
    }

    public void showSession(TraceMetrics lastTarget) {
        MultipleTargetAggregate targetTracker = getDisplayedSession().getTargetList();

        // The size is captured before clearing, so the list scrolls to its last row only when the
        // row count changes; a redraw with the same count keeps the scroll position.
        int oldSize = shotRows.size();

        shotRows.clear();
        for (int i = 0; i < targetTracker.targets.size(); i++) {
            RowItem item = new RowItem();
            item.shot = (TraceMetrics) targetTracker.targets.get(i);
            item.repeatNumber = i+1;
            shotRows.add(item);
        }

        // Labels and toggle are refreshed before the adapter is notified, in the same call, so the
        // header and rows reflect the same mode.
        refreshLabels();
        updateToggleVisibility();

        rowAdapter.notifyDataSetChanged();

        if (oldSize != shotRows.size()) {
            rowsView.scrollToPosition(shotRows.size() - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tabAdapter.setSelectedIndex(MultipleTargetController.getIndex());
        MultipleTargetCompareController compare = MultipleTargetCompareController.getInstance();
        // Without an active comparison the mode falls back to my session, so a compare or versus
        // mode left over from earlier cannot be shown.
        if (!compare.hasActiveComparison()) {
            MultipleTargetController.offset = MultipleTargetController.mode;
        }

        updateToggleVisibility();
        showSession(getDisplayedSession().getSelectedTarget());
    }

    @Override
    public void clearCurrentShot() {
        // Clearing the current shot redraws the whole list from the displayed session.
        showSession(null);
    }

    @Override
    public void onClick(View v) {
        // ShotFragment handles its own clicks first; this fragment adds only the explain and
        // toggle buttons.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button_explain) {
            showExplainDialog();
        } else if (id == R.id.button_toggle_session) {
            toggleSession();
        }
    }
}
