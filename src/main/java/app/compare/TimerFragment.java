/*
 * Shows timing figures for each target as a horizontal list of bar-chart columns. A one-time
 * layout listener measures the list, then rebuildRows reads every target from
 * MultipleTargetController. It turns each target that has a trace into a TimerRow and records
 * per-column maxima in fragment fields. The adapter binds rows from that shared list, and each
 * RowHolder scales its bars against those maxima, so rebuildRows must run before binding.
 * Shot-change callbacks rebuild the whole list rather than patching single rows.
 */
package app.compare;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.ShotFragment;
import app.core.DataController;
import app.targets.MultipleTargetController;
import app.targets.TraceMetrics;
import app.training.Drill;
import app.training.Shot;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import app.util.ResourceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimerFragment extends ShotFragment
{
    private RecyclerView timerList;
    private TimerAdapter adapter = new TimerAdapter();
    /**
     * Raw list of TimerRow shared with the adapter: the header row sits at index 0, an averages
     * row at index 1 when one is built, then one row per target that has a trace.
     */
    private ArrayList rows = new ArrayList();
    /**
     * Pixel height available for bars, set once in the layout listener; it stays 0 until the list
     * has been measured.
     */
    private int listHeight;
    /**
     * Column maxima are reset to 0 and recomputed on every rebuild, and every bind divides by them
     * to scale its bars to a common chart height.
     */
    private float maxTransition;
    private float maxDelay;
    private float maxOnTarget;
    private float maxRecovery;
    private float maxSplit;
    private int highlightColor = 0;
    private int textColor = 0;
    /**
     * Subtracted from the measured list height to leave room below the bars.
     */
    private final int barHeightDp = 160;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(
            R.layout.fragment_mt_timer, container, false);

        highlightColor =
            ResourceUtils.getColor(getContext(), R.color.whiteSlight);
        textColor =
            ResourceUtils.getColor(getContext(), R.color.black);

        timerList = (RecyclerView) view.findViewById(R.id.list_timers);
        timerList.setLayoutManager(
            new LinearLayoutManager(getActivity(),
            LinearLayoutManager.HORIZONTAL, false));

        timerList.setAdapter(adapter);
        view.findViewById(R.id.button_explain).setOnClickListener(this);

        // The list height is unknown during onCreateView, so row building waits for the first
        // global layout pass.
        ViewTreeObserver listObserver = timerList.getViewTreeObserver();

        if(listObserver.isAlive())
        {
            listObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override public void onGlobalLayout()
                    {
                        // Removed on the first call, so the initial build happens only once; later
                        // rebuilds come through the shot callbacks.
                        timerList.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);

                        // For example, an 800px list on a density-2 screen loses 160dp = 320px,
                        // leaving listHeight = 480.
                        listHeight = timerList.getHeight() -
                            (int) Utilities.dpToPx(barHeightDp);

                        // The rows need the list height, so they are built once it is laid out.
                        updateTimer(MultipleTargetController.getInstance().getSelectedTarget());
                    }
                });
        }

        return view;
    }

    private void showExplainDialog()
    {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Any earlier explain dialog is removed in the same transaction, so only one stays on
        // screen.
        Fragment prev = getChildFragmentManager().findFragmentByTag("explain");

        if (prev != null)
        {
            ft.remove(prev);
        }

        // Adding to the back stack lets the back button dismiss the dialog.
        ft.addToBackStack(null);

        MultipleTargetExplainFragment dialogFragment =
            new MultipleTargetExplainFragment();

        // Must be set before show so the dialog opens in its timer variant.
        dialogFragment.timerMode = true;
        dialogFragment.show(ft, "explain");
    }

    @Override public void onClick(View v)
    {
        // The superclass still handles its own buttons; only the explain button is handled here.
        super.onClick(v);

        switch(v.getId())
        {
            case R.id.button_explain: showExplainDialog(); break;
        }
    }

    // Set the height of a view in pixels.
    private void setViewHeight(View v, float height, String debugName)
    {
        ViewGroup.LayoutParams lp = v.getLayoutParams();

        // Truncates to whole pixels, so 90.7 becomes 90; debugName does not affect the result.
        lp.height = (int) height;
        v.setLayoutParams(lp);
    }


    // Create a timer row for each target that has a trace.
    private void rebuildRows()
    {
        TraceMetrics timer;
        TimerRow row;
        Shot shot;

        rows.clear();
        maxTransition = 0;
        maxDelay = 0;
        maxOnTarget = 0;
        maxRecovery = 0;
        maxSplit = 0;

        // Targets are read straight from the controller; index i becomes rowNumber i + 1, so
        // numbering follows target positions even when targets without a trace are skipped.
        ArrayList shots = MultipleTargetController.getInstance().getTargets();

        for(int i = 0; i < shots.size(); i++)
        {
            timer = (TraceMetrics) shots.get(i);

            if(timer.trace != null)
            {
                row = new TimerRow();
                shot = timer.trace;
                row.rowNumber = i + 1;

                if(rows.size() > 0)
                {
                    row.splitValue = shot.split;
                }

                // Fills every timing field from the target, scaled by maxDistance; the maxima
                // below therefore hold scaled values too.
                row.loadFrom(timer);

                // Establish the max values for determining the percentage that each
                // row element should be expanded for keeping things proportional.

                maxTransition = Math.max(row.transition, maxTransition);
                maxRecovery = Math.max(row.recovery, maxRecovery);
                maxOnTarget = Math.max(row.onTarget, maxOnTarget);
                maxDelay = Math.max(row.delay, maxDelay);
                maxSplit = Math.max(row.splitValue, maxSplit);

                // Only rows with a trace are added here, so rows holds no header or average yet.
                rows.add(row);
            }
        }

        // Build a row holding the averages of all rows.

        TimerRow averageRow = new TimerRow();
        float count = 0;

        // The average needs more than one target in the controller and at least one built row; the
        // second check keeps count above zero for the divisions.
        if(shots.size() > 1 && rows.size() > 0)
        {
            for(TimerRow timerRow : (ArrayList<TimerRow>) rows)
            {
                averageRow.transition += timerRow.transition;
                averageRow.recovery += timerRow.recovery;
                averageRow.onTarget += timerRow.onTarget;
                averageRow.delay += timerRow.delay;
                averageRow.splitValue += timerRow.splitValue;
                averageRow.shots += timerRow.shots;

                count++;
            }

            // Plain mean per column: two rows with transitions of 2 and 4 give an average of 3.
            // The averages row keeps timer null, which bind uses to draw it dimmed and labelled as
            // an average.
            averageRow.transition /= count;
            averageRow.recovery /= count;
            averageRow.onTarget /= count;
            averageRow.delay /= count;
            averageRow.splitValue /= count;
            averageRow.shots /= count;

            // Add the averages row.

            rows.add(0, averageRow);
        }

        // Create the first (header) row used to label the timer columns.

        TimerRow labelRow = new TimerRow();
        // The isAverage flag marks this column-name header row, not the averages row; bind writes
        // column titles when it is set.
        labelRow.isAverage = true;

        // Inserted at 0 after the averages row, so the header ends up first and the averages row
        // second.
        rows.add(0, labelRow);

        // Update the UI.

        adapter.notifyDataSetChanged();
        // A null index means no target is selected, so the list keeps its scroll position.
        Integer selectedIndex = MultipleTargetController.getInstance().getSelectedIndex();

        if(selectedIndex != null)
        {
            timerList.scrollToPosition(selectedIndex);
        }
    }

    /**
     * The argument is not used; every call rebuilds all rows from the controller's full target
     * list.
     */
    public void updateTimer(final TraceMetrics dataTimer)
    {
        rebuildRows();
    }

    // Update our views based on the selected shot.
    @Override public void updateShotViews()
    {
        MultipleTargetController controller = MultipleTargetController.getInstance();
        TraceMetrics selectedTimer = controller.getSelectedTarget();

        updateTimer(selectedTimer);
    }

    @Override public void onCurrentShotChanged(Shot shot)
    {
        updateShotViews();
    }

    /**
     * Passes null, which updateTimer ignores, so clearing still rebuilds from the controller.
     */
    @Override public void clearCurrentShot() { updateTimer(null); }

    @Override public void onShotAdded(Shot shot) {
    }

    /**
     * Reads the fragment's rows list and column maxima directly, so it depends on rebuildRows
     * having run before each notify.
     */
    private class TimerAdapter extends RecyclerView.Adapter
    {
        private ArrayList items = new ArrayList();
        /**
         * Two decimals with a trailing s, for example 1.5 becomes "1.50s".
         */
        private DecimalFormat secondsFormat = new DecimalFormat("#0.00s");

        public void bindRow(RowHolder viewHolder, int position)
        {
            TimerRow row = (TimerRow) rows.get(position);
            viewHolder.bind(row);
        }

        @Override public RowHolder onCreateViewHolder(
            ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(
                parent.getContext()).inflate(
                    R.layout.item_mt_timer, parent, false);

            return new RowHolder(itemView);
        }

        @Override public int getItemCount()
        {
            return rows.size();
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position)
        {
            bindRow((RowHolder) holder, position);
        }

        public class RowHolder extends RecyclerView.ViewHolder
        {
            private TextView labelTransition;
            private TextView labelRecovery;
            private TextView labelOnTarget;
            private TextView labelShot;
            private TextView labelDelay;
            private TextView labelSplit;
            private View percentOnTarget;
            private View percentDelay;
            private View percentTransition;
            private View percentRecovery;
            private View percentSplit;
            private View containerOnTarget;
            private View containerDelay;
            private View containerTransition;
            private View containerRecovery;

            public RowHolder(View itemView)
            {
                super(itemView);

                labelSplit = (TextView) itemView.findViewById(R.id.label_split);
                labelOnTarget = (TextView) itemView.findViewById(R.id.label_on_target);
                labelDelay = (TextView) itemView.findViewById(R.id.label_delay);
                labelTransition = (TextView) itemView.findViewById(R.id.label_transition);
                labelRecovery = (TextView) itemView.findViewById(R.id.label_recovery);
                labelShot = (TextView) itemView.findViewById(R.id.label_shot);
                percentSplit = itemView.findViewById(R.id.percent_split);
                percentOnTarget = itemView.findViewById(R.id.percent_on_target);
                percentDelay = itemView.findViewById(R.id.percent_delay);
                percentTransition = itemView.findViewById(R.id.percent_transition);
                percentRecovery = itemView.findViewById(R.id.percent_recovery);
                containerOnTarget = itemView.findViewById(R.id.container_on_target);
                containerDelay = itemView.findViewById(R.id.container_delay);
                containerTransition = itemView.findViewById(R.id.container_transition);
                containerRecovery = itemView.findViewById(R.id.container_recovery);
            }

            // Set the height of the bar elements, using a target height that we can't
            // exceed, and using the largest values we'll be showing in any one row,
            // so that we can scale those row elements appropriately.

            public void bind(final TimerRow row)
            {
                // Holders are recycled, so both branches set or clear every click listener. Rows
                // backed by a trace make the whole cell open that trace's preview, while header
                // and averages cells instead give each column label a toast naming the measure.
                if (row.timer != null && row.timer.trace != null)
                {
                    labelTransition.setOnClickListener(null);
                    labelRecovery.setOnClickListener(null);
                    labelOnTarget.setOnClickListener(null);

                    this.itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            DataController.getInstance().forwardPreview(row.timer.trace);
                        }
                    });
                }
                else
                {
                    this.itemView.setOnClickListener(null);

                    labelTransition.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            Utilities.showToast(getString(R.string.transition));
                        }
                    });

                    // The label tooltip follows the same game-mode switch that loadFrom uses to
                    // pick recoil or recovery time.
                    if(MultipleTargetController.getInstance().getGameMode().isRangeOnly())
                    {
                        labelRecovery.setOnClickListener(new View.OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                Utilities.showToast(getString(R.string.recoil));
                            }
                        });
                    }
                    else
                    {
                        labelRecovery.setOnClickListener(new View.OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                Utilities.showToast(getString(R.string.previous));
                            }
                        });
                    }

                    labelOnTarget.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            Utilities.showToast(getString(R.string.on_target));
                        }
                    });
                }

                // The four column maxima together give the share of chart height each column
                // receives; split is scaled separately below.
                float sumMax = maxTransition + maxDelay + maxOnTarget + maxRecovery;
                float dp30 = Utilities.dpToPxInt(30);

                // Set the height of the container for each timer element.

                // Effective height of drawable area, but subtract out the minimum height of 30 dp that
                // we're going to imply for each bar element to ensure they'll each be visible, which
                // will require decreasing the size of the drawable area by that total.

                float drawableHeight = listHeight - (dp30 * 4);

                // Percent of drawable height is based on the fraction of the max bar
                // value divided by the total bar heights for the entire chart.

                float delayPercent   = (maxDelay / sumMax);
                float onTargetPercent= (maxOnTarget / sumMax);
                float recoveryPercent= (maxRecovery / sumMax);
                float transitionPercent = (maxTransition / sumMax);

                float maxDelayHeight = (drawableHeight * delayPercent) + dp30;
                float maxOnTargetHeight = (drawableHeight * onTargetPercent) + dp30;
                float maxRecoveryHeight = (drawableHeight * recoveryPercent) + dp30;
                float maxTransitionHeight = (drawableHeight * transitionPercent) + dp30;

                // Container heights depend only on the maxima, so every row draws the same column
                // outlines and rows can be compared side by side.
                setViewHeight(containerOnTarget, maxOnTargetHeight, "container_on_target");
                setViewHeight(containerDelay, maxDelayHeight, "container_delay");
                setViewHeight(containerRecovery, maxRecoveryHeight, "container_recovery");
                setViewHeight(containerTransition, maxTransitionHeight, "container_transition");


                // Now set the percent view height based on the row value compared
                // to the max height for that column overall.

                float onTargetHeight = maxOnTargetHeight * (row.onTarget / maxOnTarget);
                float delayHeight = maxDelayHeight * (row.delay / maxDelay);
                float recoveryHeight = maxRecoveryHeight * (row.recovery / maxRecovery);
                float transitionHeight = maxTransitionHeight * (row.transition / maxTransition);

                setViewHeight(percentOnTarget, onTargetHeight, "percent_on_target");
                setViewHeight(percentDelay, delayHeight, "percent_delay");
                setViewHeight(percentRecovery, recoveryHeight, "percent_recovery");
                setViewHeight(percentTransition, transitionHeight, "percent_transition");

                // Split bars use a fixed 60dp scale and are sized independently of the list
                // height.
                float splitHeight = Utilities.dpToPxInt(60);
                float splitBarHeight = splitHeight * (row.splitValue / maxSplit);

                setViewHeight(percentSplit, splitBarHeight, "percent_split " + row.rowNumber);

                // Background and alpha are reset first because a recycled holder may still carry
                // the highlight or dimming from another row.
                this.itemView.setBackgroundColor(Color.TRANSPARENT);
                this.itemView.setAlpha(1);

                // The header row shows column titles instead of numbers, and the recovery title
                // follows the game mode.
                if(row.isAverage)
                {
                    labelTransition.setText("Transition");

                    if(MultipleTargetController.getInstance().getGameMode().isRangeOnly())
                    {
                        labelRecovery.setText("Recoil");
                    }
                    else
                    {
                        labelRecovery.setText("Previous");
                    }

                    labelOnTarget.setTextColor(highlightColor);
                    labelOnTarget.setText("On");
                    labelDelay.setText(R.string.delay);
                    labelSplit.setText(R.string.split);
                    labelShot.setText("");
                }
                else
                {
                    // Dividing by maxDistance undoes the scaling applied in loadFrom, so the
                    // labels show the raw times. Split was never scaled, so it is formatted as
                    // stored.
                    labelTransition.setText(secondsFormat.format(row.transition / MultipleTargetController.maxDistance));
                    labelRecovery.setText(secondsFormat.format(row.recovery / MultipleTargetController.maxDistance));
                    labelOnTarget.setTextColor(textColor);
                    labelOnTarget.setText(secondsFormat.format(row.onTarget / MultipleTargetController.maxDistance));
                    labelSplit.setText(secondsFormat.format(row.splitValue));
                    labelDelay.setText(secondsFormat.format(row.delay / MultipleTargetController.maxDistance));
                    labelSplit.setText(secondsFormat.format(row.splitValue));

                    if(row.timer != null)
                    {
                        // The row for the controller's selected target gets a grey background.
                        if(row.timer.equals(MultipleTargetController.getInstance().getSelectedTarget()))
                        {
                            this.itemView.setBackgroundColor(
                                ResourceUtils.getColor(getContext(), R.color.cellGray40));
                        }

                        labelShot.setText("#" + row.rowNumber);
                    }
                    else
                    {
                        // A non-header row without a timer can only be the averages row, shown at
                        // 60% opacity.
                        this.itemView.setAlpha(0.6f);
                        labelShot.setText(R.string.avg);
                    }
                }
            }
        }
    }

    /**
     * One chart column; the header and averages rows use the same type with timer left null.
     */
    private class TimerRow
    {
        public boolean isAverage = false;
        public TraceMetrics timer = null;
        /**
         * Holds the shot score; it is summed and averaged but not shown by bind.
         */
        public float shots = 0;
        public float splitValue = 0;
        public float transition = 0;
        public float onTarget = 0;
        public float delay = 0;
        public float recovery = 0;
        /**
         * One-based position in the controller's target list; it stays 0 for the header and
         * averages rows.
         */
        public int rowNumber = 0;

        public void loadFrom(TraceMetrics dataTimer)
        {
            // Stored even if the trace is null, so bind can compare it with the selected target.
            timer = dataTimer;

            Shot shot = dataTimer.trace;

            if(shot != null)
            {
                splitValue = shot.split;
                shots = shot.score;
                // Times are multiplied by maxDistance here and divided by it again when displayed.
                transition = dataTimer.getTransitionTime(true)
                    * MultipleTargetController.maxDistance;

                // Range-only drills use recoil time for this column and other modes use recovery
                // time, matching the header label.
                if(MultipleTargetController.getInstance().getGameMode().isRangeOnly())
                {
                    recovery = dataTimer.getRecoilTime(true)
                        * MultipleTargetController.maxDistance;
                }
                else
                {
                    recovery = dataTimer.getRecoveryTime(true)
                        * MultipleTargetController.maxDistance;
                }

                Drill gameMode = MultipleTargetController.getInstance().getGameMode();
                onTarget = dataTimer.getOnTargetTime(true)
                    * MultipleTargetController.maxDistance;

                // Delay is the time beyond the drill's delay window; it is taken off on-target
                // time so the two bars do not count it twice. On-target 2.0 with delay 0.5 becomes
                // 1.5, both scaled by maxDistance.
                delay = dataTimer.getExcessOver(
                    gameMode.getDelayWindow()) * MultipleTargetController.maxDistance;

                if(delay > 0)
                {
                    onTarget -= delay;
                }
            }
        }
    }
}
