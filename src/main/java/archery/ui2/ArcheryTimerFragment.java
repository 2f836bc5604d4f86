/*
 * Builds a horizontal table of per-shot phase timings (setup, draw, target, hold and split) for
 * the current archery session, and draws each phase as a bar scaled against the session maximum.
 * rebuildRows reads the session's shots into TimerRow objects and records the per-phase maxima.
 * With two or more shots it also puts an average row first. Both adapters then read the shared
 * rows list and maxima. The header list shows one placeholder cell with the phase names and uses
 * the same height formula, while the timer list binds one cell per row. Rebuilds are posted to the
 * UI thread on resume, on reset, when shots are cleared and once after the first layout, which
 * also sets totalHeight.
 */
package archery.ui2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.Session;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.HeatPoint;
import app.core.DataController;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.util.DebugLog;
import app.util.Utilities;

public class ArcheryTimerFragment extends BaseDetectionFragment {

    /**
     * Pixel height shared by the four phase containers. It stays 0 until the first global layout
     * sets it to the list height minus the header allowance.
     */
    private int totalHeight;
    /**
     * Header allowance in dp, converted to pixels and subtracted from the list height.
     */
    private final int headerHeightDp = 160;

    private RecyclerView timerList;
    private RecyclerView headerList;

    private TimerAdapter timerAdapter = new TimerAdapter();
    private TimerAdapter headerAdapter = new TimerAdapter();

    /**
     * Largest value of each phase over the shot rows, reset in every rebuild. Bars are drawn as a
     * fraction of these, so the longest value of a phase fills its container.
     */
    private float maxSetupTime;
    private float maxDrawTime;
    private float maxTargetTime;
    private float maxHoldTime;
    /**
     * Sum of the four phase maxima, with split left out. It divides the available height between
     * the containers.
     */
    private float totalMaxTime;
    private float maxSplitTime;

    /**
     * Truncates the height to an int and writes it into the view's existing layout params, e.g.
     * 130.7 becomes 130 px. The id argument is not read.
     */
    private void setViewHeight(View view, float height, String id) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Shared by both adapters. Position 0 holds the average row whenever more than one shot
     * exists.
     */
    private ArrayList<TimerRow> rows = new ArrayList<>();
    private void rebuildRows() {
        DebugLog.logInfo("ArcheryTimerFragment", "Total height: " + totalHeight);

        // Clearing and zeroing first makes each rebuild reflect only the current session. Maxima
        // left over from a previous session would otherwise shrink the new bars.
        rows.clear();

        maxSetupTime = 0;
        maxDrawTime = 0;
        maxTargetTime = 0;
        maxHoldTime = 0;
        maxSplitTime = 0;

        // With no session the loop runs zero times, leaving rows empty and every maximum at 0.
        Session session = ArcheryController.getInstance().getSession();
        ArrayList<ArcheryShot> shots = new ArrayList<>();
        if (session != null) {
            shots = session.getShots();
        }

        for (int i = 0; i < shots.size(); i++) {
            ArcheryShot shot = shots.get(i);

            TimerRow row = new TimerRow();
            // One-based, so index 0 stays free to mark the average row in bindRow.
            row.index = i + 1;

            // Calculate split time
            if (rows.size() > 0) {
                row.splitTime = shot.split;
            }

            row.loadShot(shot);

            // Maxima come only from shot rows. The average row is added later, and its four phase
            // means never exceed these maxima.
            maxSetupTime = Math.max(row.setupTime, maxSetupTime);
            maxDrawTime = Math.max(row.drawTime, maxDrawTime);
            maxTargetTime = Math.max(row.targetTime, maxTargetTime);
            maxHoldTime = Math.max(row.holdTime, maxHoldTime);
            maxSplitTime = Math.max(row.splitTime, maxSplitTime);

            rows.add(row);
        }

        // Example: maxima of 200, 400, 150 and 250 give 1000.
        totalMaxTime = maxSetupTime + maxDrawTime + maxTargetTime + maxHoldTime;

        // Average row
        TimerRow groupTotal = new TimerRow();

        // A single shot gets no average row, because the average would only repeat that shot.
        if (shots.size() > 1) {
            for (TimerRow row : rows) {
                groupTotal.setupTime += row.setupTime;
                groupTotal.drawTime += row.drawTime;
                groupTotal.targetTime += row.targetTime;
                groupTotal.holdTime += row.holdTime;
                groupTotal.splitTime += row.splitTime;
                groupTotal.average += row.average;
            }

            // Divides each phase sum by the row count, e.g. draw times of 300, 200 and 400 over 3
            // rows give 300.
            groupTotal.setupTime /= rows.size();
            groupTotal.drawTime /= rows.size();
            groupTotal.targetTime /= rows.size();
            groupTotal.holdTime /= rows.size();
            // Split sums are divided by one less than the row count, e.g. splits of 0, 2.0 and 4.0
            // over 3 rows give 6.0 / 2 = 3.0. With more than one shot the divisor is at least 1.
            groupTotal.splitTime = rows.size() - 1 < 1 ? groupTotal.splitTime : groupTotal.splitTime / (rows.size() - 1);
            groupTotal.average /= rows.size();

            // The average row keeps index 0 and a null shot, so it is labelled as the average and
            // ignores taps.
            rows.add(0, groupTotal);
        }

        // Both lists are refreshed because the header cell's heights depend on the maxima just
        // recomputed.
        timerAdapter.notifyDataSetChanged();
        headerAdapter.notifyDataSetChanged();

        int offset = 0;
        if (shots.size() > 1) {
            offset = 1;
        }

        int scrollToPosition = ArcheryController.getInstance().indexOfCurrentEnd();

        if (scrollToPosition >= 0) {
            // The average row at position 0 shifts every shot by one, e.g. with three shots and
            // the second as current end, index 1 becomes position 2.
            scrollToPosition += offset;
            DebugLog.logInfo("ArcheryTimerFragment", "scroll to " + scrollToPosition + " list_timers");
            timerList.scrollToPosition(scrollToPosition);
        }
    }

    /**
     * One table column: the four phase values, split, a one-based index (0 for the average row)
     * and the source shot, which is null for the average row.
     */
    private class TimerRow {
        public boolean hidden = false;
        public ArcheryShot shot = null;
        public float average = 0;
        public float splitTime = 0;
        public float setupTime = 0;
        public float drawTime = 0;
        public float targetTime = 0;
        public float holdTime = 0;
        public int index = 0;

        public TimerRow() {

        }

        /**
         * Split time is left out, so the heading shows only the sum of setup, draw, target and
         * hold.
         */
        public float totalTime() {
            return setupTime + drawTime + targetTime + holdTime;
        }

        /**
         * Stored extras take precedence. Otherwise each phase time is the count of non-selected
         * points carrying that phase's flag. The else-if chain assigns a point to only one phase,
         * in the order setup, draw, target, hold.
         */
        public void loadShot(ArcheryShot shot) {
            this.shot = shot;

            // Split time is part of the shot object

            splitTime = shot.split;
            // The points are built before the flag counting below reads shot.points.
            shot.buildPoints();

            if (shot.extras.has("archery_setup_time")) {
                setupTime = (float)shot.extras.optDouble("archery_setup_time");
                drawTime = (float)shot.extras.optDouble("archery_draw_time");
                targetTime = (float)shot.extras.optDouble("archery_target_time");
                holdTime = (float)shot.extras.optDouble("archery_hold_time");
            }
            else {
                // Pull magnitudes from point flags
                for (HeatPoint point : shot.points) {
                    // Selected points are skipped entirely, so they count toward no phase.
                    if (point.isSelected) {
                        continue;
                    }

                    if (point.highlighted2) {
                        setupTime += 1;
                    }
                    else if (point.greenFlag) {
                        drawTime += 1;
                    }
                    else if (point.yellowFlag) {
                        targetTime += 1;
                    }
                    else if (point.orangeFlag) {
                        holdTime += 1;
                    }
                }
            }
        }
    }

    // The adapter currently allows for showing a placeholder
    private class TimerAdapter extends RecyclerView.Adapter {
        /**
         * When true, the adapter shows exactly one header cell, whatever rows holds.
         */
        private boolean placeholderMode = false;
        private ArrayList items = new ArrayList();
        /**
         * One decimal and at least one integer digit, e.g. 2.5 prints "2.5s" and 0.04 prints
         * "0.0s".
         */
        private DecimalFormat secondsFormat = new DecimalFormat("#0.0s");

        public class TimerViewHolder extends RecyclerView.ViewHolder {
            private TextView headingLabel;
            private TextView splitLabel;
            private TextView targetLabel;
            private TextView holdLabel;
            private TextView drawLabel;
            private TextView setupLabel;
            private TextView shotLabel;

            private View splitContainer;
            private View targetContainer;
            private View holdContainer;
            private View drawContainer;
            private View setupContainer;

            private View splitPercent;
            private View targetPercent;
            private View holdPercent;
            private View drawPercent;
            private View setupPercent;

            public TimerViewHolder(View itemView) {
                super(itemView);

                headingLabel = (TextView)itemView.findViewById(R.id.label_heading);
                splitLabel = (TextView)itemView.findViewById(R.id.label_split);
                targetLabel = (TextView)itemView.findViewById(R.id.label_target);
                holdLabel = (TextView)itemView.findViewById(R.id.label_hold);
                drawLabel = (TextView)itemView.findViewById(R.id.label_draw);
                setupLabel = (TextView)itemView.findViewById(R.id.label_setup);
                shotLabel = (TextView)itemView.findViewById(R.id.label_shot);

                splitPercent = itemView.findViewById(R.id.percent_split);
                targetPercent = itemView.findViewById(R.id.percent_target);
                holdPercent = itemView.findViewById(R.id.percent_hold);
                drawPercent = itemView.findViewById(R.id.percent_draw);
                setupPercent = itemView.findViewById(R.id.percent_setup);

                splitContainer = itemView.findViewById(R.id.container_split);
                targetContainer = itemView.findViewById(R.id.container_target);
                holdContainer = itemView.findViewById(R.id.container_hold);
                drawContainer = itemView.findViewById(R.id.container_draw);
                setupContainer = itemView.findViewById(R.id.container_setup);
            }

            /**
             * Fills the header cell with phase names and hides the percent bars. Its containers
             * are sized with the same formula bindRow uses, so the header labels line up with the
             * data cells.
             */
            public void showPlaceholder() {
                int minHeight = Utilities.dpToPxInt(30);
                // Four 30 dp minimums are reserved and the rest is shared out by phase. For
                // example, totalHeight 1000 px with a 90 px minimum leaves 640 px, and a hold
                // maximum of 250 out of 1000 adds 160 px, for a 250 px container.
                float dynamicHeight = totalHeight - minHeight*4;

                // With no shots every maximum is 0, so 0 / 0 gives NaN and the int cast in
                // setViewHeight turns each container height into 0.
                float holdPercentHeight = maxHoldTime / totalMaxTime * dynamicHeight;
                float targetPercentHeight = maxTargetTime / totalMaxTime * dynamicHeight;
                float drawPercentHeight = maxDrawTime / totalMaxTime * dynamicHeight;
                float setupPercentHeight = maxSetupTime / totalMaxTime * dynamicHeight;
                float splitPercentHeight = Utilities.dpToPxInt(50);

                setViewHeight(targetContainer, minHeight + targetPercentHeight, "container_target");
                setViewHeight(holdContainer, minHeight + holdPercentHeight, "container_hold");
                setViewHeight(drawContainer, minHeight + drawPercentHeight, "container_draw");
                setViewHeight(setupContainer, minHeight + setupPercentHeight, "container_setup");

                headingLabel.setText(R.string.total);
                splitLabel.setText(R.string.split);
                targetLabel.setText(R.string.target);
                holdLabel.setText(R.string.hold);
                drawLabel.setText(R.string.draw);
                setupLabel.setText(R.string.setup);

                shotLabel.setText("");

                drawLabel.setTextColor(getResources().getColor(R.color.whiteSlight));
                setupLabel.setTextColor(getResources().getColor(R.color.whiteSlight));
                targetLabel.setTextColor(getResources().getColor(R.color.whiteSlight));
                holdLabel.setTextColor(getResources().getColor(R.color.whiteSlight));

                splitPercent.setVisibility(View.GONE);
                targetPercent.setVisibility(View.GONE);
                holdPercent.setVisibility(View.GONE);
                drawPercent.setVisibility(View.GONE);
                setupPercent.setVisibility(View.GONE);
            }

            public void bindRow(TimerRow row) {
                // Tapping a shot cell makes that shot the current end and forwards it for preview.
                // The average row has no shot, so its taps do nothing.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.shot != null) {
                            ArcheryController.getInstance().setCurrentEnd(row.shot);
                            DataController.getInstance().forwardPreview(row.shot);
                        }
                    }
                });

                // Phase values are shown divided by 100 while split is shown as stored, e.g. a
                // draw value of 250 prints "2.5s".
                headingLabel.setText(secondsFormat.format(row.totalTime() / 100));
                splitLabel.setText(secondsFormat.format(row.splitTime));
                targetLabel.setText(secondsFormat.format(row.targetTime / 100));
                holdLabel.setText(secondsFormat.format(row.holdTime / 100));
                drawLabel.setText(secondsFormat.format(row.drawTime / 100));
                setupLabel.setText(secondsFormat.format(row.setupTime / 100));

                if (row.index == 0) {
                    shotLabel.setText(R.string.avg);
                }
                else {
                    shotLabel.setText('#' + String.valueOf(row.index));
                }

                // Same container sizing as showPlaceholder, so every cell in both lists has
                // matching container heights.
                int minHeight = Utilities.dpToPxInt(30);
                float dynamicHeight = totalHeight - minHeight*4;

                float holdPercentHeight = maxHoldTime / totalMaxTime * dynamicHeight;
                float targetPercentHeight = maxTargetTime / totalMaxTime * dynamicHeight;
                float drawPercentHeight = maxDrawTime / totalMaxTime * dynamicHeight;
                float setupPercentHeight = maxSetupTime / totalMaxTime * dynamicHeight;
                float splitPercentHeight = Utilities.dpToPxInt(50);

                float targetHeight = minHeight + targetPercentHeight;
                float holdHeight = minHeight + holdPercentHeight;
                float drawHeight = minHeight + drawPercentHeight;
                float setupHeight = minHeight + setupPercentHeight;

                setViewHeight(targetContainer, targetHeight, "container_target");
                setViewHeight(holdContainer, holdHeight, "container_hold");
                setViewHeight(drawContainer, drawHeight, "container_draw");
                setViewHeight(setupContainer, setupHeight, "container_setup");

                // Each bar is its container height times the row's share of the phase maximum,
                // e.g. a draw of 200 against a maximum of 400 in a 250 px container gives 125 px.
                // Split bars scale a fixed 50 dp the same way.
                setViewHeight(splitPercent, splitPercentHeight * (row.splitTime / maxSplitTime), "percent_split " + row.index);
                setViewHeight(targetPercent, targetHeight * (row.targetTime / maxTargetTime), "percent_target");
                setViewHeight(holdPercent, holdHeight * (row.holdTime / maxHoldTime), "percent_hold");
                setViewHeight(drawPercent, drawHeight * (row.drawTime / maxDrawTime), "percent_draw");
                setViewHeight(setupPercent, setupHeight * (row.setupTime / maxSetupTime), "percent_setup");

                // If the row's index is the current end, highlight it
                // The row index is raw +1 to indicate "average row"
                if (row.index - 1 == ArcheryController.getInstance().indexOfCurrentEnd()) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray40));
                }
                else {
                    // Recycled cells keep their old background, so a cell that is not the current
                    // end is reset to 0, which is fully transparent.
                    itemView.setBackgroundColor(0);
                }

            }

        }

        public void bindItem(TimerViewHolder viewHolder, int position) {
            // Placeholder cells ignore the position because the header shows a single fixed cell.
            if (placeholderMode) {
                viewHolder.showPlaceholder();
            }
            else {
                TimerRow row = rows.get(position);
                viewHolder.bindRow(row);
            }
        }

        @Override
        public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archery_timer, parent, false);
            return new TimerViewHolder(v);
        }

        @Override
        public int getItemCount() {
            if (placeholderMode) {
                return 1;
            }
            return rows.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TimerViewHolder)holder, position);
        }
    }

    @Override
    public void onSessionEnded() {
        Log.i("morgan", "Cyronor list clean screne");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_archery_timer, container, false);

        timerList = (RecyclerView)v.findViewById(R.id.list_timers);
        timerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        timerList.setAdapter(timerAdapter);

        // The header list shows only the placeholder cell and consumes every touch, so it cannot
        // be scrolled or tapped.
        headerAdapter.placeholderMode = true;
        headerList = (RecyclerView)v.findViewById(R.id.list_headers);
        headerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        headerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        headerList.setAdapter(headerAdapter);

        // The list height is unknown until layout, so totalHeight is computed in a one-shot layout
        // callback. The callback removes itself before rebuilding with the measured size.
        final ViewTreeObserver vto = timerList.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    timerList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // For example, a 1480 px list on a 3x screen minus 160 dp (480 px) leaves 1000
                    // px for the containers.
                    totalHeight = timerList.getHeight() - Utilities.dpToPxInt(headerHeightDp);

                    onShotsCleared();
                }
            });
        }

        return v;
    }

    @Override
    public void onEndChanged(ArcheryShot shot, boolean fromMap) {

    }

    @Override
    public void onReset() {
        Activity activity = getActivity();
        // A detached fragment has no activity and skips the rebuild.
        if (activity == null) {
            return;
        }

        // Posted to the UI thread because rebuildRows changes rows, notifies the adapters and
        // scrolls the list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hard refresh
                rebuildRows();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds each time the fragment resumes, so the table shows the session's current shots.
        onShotsCleared();
    }

    @Override
    public void onShotsCleared() {
        // Performs the same posted rebuild as onReset. It is also the call the layout callback
        // makes once totalHeight is known.
        DebugLog.logInfo("ArcheryTimerFragment", "refreshView");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hard refresh
                rebuildRows();
            }
        });
    }
}
