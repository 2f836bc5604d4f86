/*
 * Draws one horizontal list of stacked bar columns for the session: an average column first, then
 * one column per shot record, plus a separate one-column header list that labels the five phases.
 * Each time the shot views refresh, five phase scales are recomputed from the CyronorAggregate
 * returned by getTraceSet. Their sum, totalScore, splits the usable track height into five phase
 * containers. Inside each container, a bar's height is the value divided by that phase's scale.
 * trackHeight is only known after the first layout pass, which then triggers a rebind.
 */
package app.cyronor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DataController;
import app.training.AppSettings;
import app.training.Shot;
import app.training.ShotRecord;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.cyronor.CyronorFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CyronorListFragment extends CyronorFragment {

    /**
     * Usable column height in pixels: the list's measured height minus 80dp. It stays 0 until the
     * first global layout, so any binding done before then produces zero-height containers.
     */
    private int trackHeight;
    private RecyclerView cyronorList;
    private RecyclerView headerList;

    /**
     * Per-phase upper values for the bars, set in onCurrentShotChanged from the aggregate's
     * per-phase RunningStats (index 0 grip, 1 pull, 2 horizontal, 3 on target, 4 shot).
     */
    private float shotScale;
    private float onTargetScale;
    private float horizontalScale;
    private float pullScale;
    private float gripScale;
    /**
     * Sum of the five scales; each container gets the share scale / totalScore of trackHeight, and
     * unknown-bar heights use the same denominator.
     */
    private float totalScore;

    /**
     * Two adapters of the same class: the header one is flagged isHeader in onCreateView and
     * always shows a single label column.
     */
    private RowAdapter cyronorAdapter = new RowAdapter();
    private RowAdapter headerAdapter = new RowAdapter();

    /**
     * Truncates the float height to whole pixels and reassigns the params so the view is laid out
     * again at the new height.
     */
    private void setViewHeight(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) height;
        view.setLayoutParams(params);
    }

    @Override
    public void updateShotViews() {
        // Both refresh paths go through onCurrentShotChanged, which recomputes every scale and
        // rebinds both lists.
        onCurrentShotChanged(getCurrentShot());
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        // The shot argument is not read here: scales come from the phase maxima, so one outlier
        // would otherwise shrink every other bar.
        CyronorAggregate traceSet = getTraceSet();

        // set scales
        gripScale = traceSet.statsPerSeries.get(0).getMax();
        pullScale = traceSet.statsPerSeries.get(1).getMax();
        horizontalScale = traceSet.statsPerSeries.get(2).getMax();
        onTargetScale = traceSet.statsPerSeries.get(3).getMax();
        shotScale = traceSet.statsPerSeries.get(4).getMax();

        // With more than three shots in the session, each scale is capped at twice that phase's
        // average. For example, max 4.0 and average 1.5 gives min(3.0, 4.0) = 3.0; values above
        // 3.0 are then clamped in bindShotRow.
        if (getSession().getShots().size() > 3) {
            gripScale = Math.min(traceSet.statsPerSeries.get(0).getAverage() * 2.0f, gripScale);
            pullScale = Math.min(traceSet.statsPerSeries.get(1).getAverage() * 2.0f, pullScale);
            horizontalScale = Math.min(traceSet.statsPerSeries.get(2).getAverage() * 2.0f, horizontalScale);
            onTargetScale = Math.min(traceSet.statsPerSeries.get(3).getAverage() * 2.0f, onTargetScale);
            shotScale = Math.min(traceSet.statsPerSeries.get(4).getAverage() * 2.0f, shotScale);
        }

        // Example: scales of 1, 1, 1, 1 and 1 give totalScore 5, so each phase takes a fifth of
        // trackHeight before the 30dp minimum is applied.
        totalScore = shotScale + onTargetScale + horizontalScale + pullScale + gripScale;

        headerAdapter.notifyDataSetChanged();
        cyronorAdapter.notifyDataSetChanged();

        // In the row adapter, position 0 is the average column and position n is the nth shot, so
        // scrolling to position count moves toward the newest column. The header list is scrolled
        // in step with it.
        int count = traceSet.traces.size();
        if (count > 3) {
            cyronorList.smoothScrollToPosition(count);
            headerList.smoothScrollToPosition(count);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_cyronor_list, container, false);
        initViews(layout);

        // Both lists scroll horizontally; each column of item_cyronor_draw is one row of data.
        cyronorList = (RecyclerView) layout.findViewById(R.id.list_holsters);
        cyronorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cyronorList.setAdapter(cyronorAdapter);

        // Set before the header adapter is attached, so its first getItemCount and bind calls
        // already take the header path.
        headerAdapter.isHeader = true;

        layout.findViewById(R.id.button_explain).setOnClickListener(this);

        headerList = (RecyclerView) layout.findViewById(R.id.list_headers);
        headerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Returning true consumes every touch, so the user cannot scroll the header list; it only
        // moves with the smoothScrollToPosition calls.
        headerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        headerList.setAdapter(headerAdapter);

        // Column heights depend on the list's measured height, which exists only after layout, so
        // the first real bind waits for the global layout callback.
        ViewTreeObserver vto = cyronorList.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener first makes this block run once; later layouts would
                    // otherwise recompute trackHeight and rebind on every pass.
                    cyronorList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Example: a 600px list at density 2 gives trackHeight 600 − 160 = 440.
                    trackHeight = cyronorList.getHeight() - Utilities.dpToPxInt(80.0f);
                    updateShotViews();
                }
            });
        }

        return layout;
    }

    public void showHelpDialog() {
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        CyronorHelpFragment cyronorHelpFragment = new CyronorHelpFragment();
        // The text is assigned before show, because the dialog copies helpText into its TextView
        // during onCreateView.
        cyronorHelpFragment.helpText = getString(R.string.cyronor_info_1);
        cyronorHelpFragment.show(fm, "drill_settings");
    }

    @Override
    public void clearCurrentShot() {
        // Since onCurrentShotChanged ignores its argument, clearing just triggers the same full
        // recompute and rebind.
        onCurrentShotChanged(null);
    }

    @Override
    public void onClick(View v) {
        // Calls super first so the base class still handles its own buttons; only the explain
        // button is added here.
        super.onClick(v);

        if (v.getId() == R.id.button_explain) {
            showHelpDialog();
        }
    }

    private class RowAdapter extends RecyclerView.Adapter {

        private ArrayList items = new ArrayList();
        private DecimalFormat format = new DecimalFormat("#0.00");
        /**
         * When true, getItemCount returns 1 and bindRow always binds the phase-name column.
         */
        private boolean isHeader = false;

        public class RowHolder extends RecyclerView.ViewHolder {

            private View shotContainer;
            private View onTargetContainer;
            private View horizontalContainer;
            private View pullContainer;
            private View gripContainer;
            private View unknownContainer;

            private View shotPercentBar;
            private View onTargetPercentBar;
            private View horizontalPercentBar;
            private View pullPercentBar;
            private View gripPercentBar;
            private View unknownBar;

            private TextView countLabel;
            private TextView gripLabel;
            private TextView pullLabel;
            private TextView horizontalLabel;
            private TextView onTargetLabel;
            private TextView shotLabel;
            private TextView headingLabel;

            public RowHolder(View itemView) {
                super(itemView);

                headingLabel = (TextView) itemView.findViewById(R.id.label_heading);
                shotLabel = (TextView) itemView.findViewById(R.id.label_shot);
                onTargetLabel = (TextView) itemView.findViewById(R.id.label_on_target);
                horizontalLabel = (TextView) itemView.findViewById(R.id.label_horizontal);
                pullLabel = (TextView) itemView.findViewById(R.id.label_pull);
                gripLabel = (TextView) itemView.findViewById(R.id.label_grip);
                countLabel = (TextView) itemView.findViewById(R.id.label_count);

                shotPercentBar = itemView.findViewById(R.id.percent_shot);
                onTargetPercentBar = itemView.findViewById(R.id.percent_on_target);
                horizontalPercentBar = itemView.findViewById(R.id.percent_horizontal);
                pullPercentBar = itemView.findViewById(R.id.percent_pull);
                gripPercentBar = itemView.findViewById(R.id.percent_grip);
                unknownBar = itemView.findViewById(R.id.unknown_bar);

                shotContainer = itemView.findViewById(R.id.container_shot);
                onTargetContainer = itemView.findViewById(R.id.container_on_target);
                horizontalContainer = itemView.findViewById(R.id.container_horizontal);
                pullContainer = itemView.findViewById(R.id.container_pull);
                gripContainer = itemView.findViewById(R.id.container_grip);
                unknownContainer = itemView.findViewById(R.id.container_unknown);

                // Runs once per holder at creation; recycled holders keep the colour, so the
                // setting is not re-checked on bind.
                if (AppSettings.getInstance().isLightTheme()) {
                    TextView[] labels = {headingLabel, shotLabel, onTargetLabel, horizontalLabel, pullLabel, gripLabel, countLabel};
                    for (TextView label : labels) {
                        label.setTextColor(Color.BLACK);
                    }
                }
            }

            /**
             * Recycled holders may have been bound as unknown rows, which hides the containers, so
             * value rows have to make them visible again.
             */
            private void showValueBars() {
                unknownContainer.setVisibility(View.GONE);
                shotContainer.setVisibility(View.VISIBLE);
                onTargetContainer.setVisibility(View.VISIBLE);
                horizontalContainer.setVisibility(View.VISIBLE);
                pullContainer.setVisibility(View.VISIBLE);
                gripContainer.setVisibility(View.VISIBLE);
            }

            /**
             * Phase containers are made invisible and set to height 0, leaving the unknown bar as
             * the only thing filling the column at full trackHeight.
             */
            private void showUnknownBars() {
                unknownContainer.setVisibility(View.VISIBLE);
                setViewHeight(unknownContainer, trackHeight);
                shotContainer.setVisibility(View.INVISIBLE);
                onTargetContainer.setVisibility(View.INVISIBLE);
                horizontalContainer.setVisibility(View.INVISIBLE);
                pullContainer.setVisibility(View.INVISIBLE);
                gripContainer.setVisibility(View.INVISIBLE);
                setViewHeight(shotContainer, 0.0f);
                setViewHeight(onTargetContainer, 0.0f);
                setViewHeight(horizontalContainer, 0.0f);
                setViewHeight(pullContainer, 0.0f);
                setViewHeight(gripContainer, 0.0f);
            }

            public void bindAverageRow() {

                showValueBars();

                // Each of the upper four containers is at least 30dp tall so its label fits. Grip
                // takes the remainder, which can be less than 30dp, or negative, when the other
                // minimums eat the track.
                int minHeight = Utilities.dpToPxInt(30.0f);

                float shotHeight = trackHeight * (shotScale / totalScore);
                shotHeight = Math.max(shotHeight, minHeight);

                float onTargetHeight = trackHeight * (onTargetScale / totalScore);
                onTargetHeight = Math.max(onTargetHeight, minHeight);

                float horizontalHeight = trackHeight * (horizontalScale / totalScore);
                horizontalHeight = Math.max(horizontalHeight, minHeight);

                float pullHeight = trackHeight * (pullScale / totalScore);
                pullHeight = Math.max(pullHeight, minHeight);

                // Example: trackHeight 500 with scales 1, 1, 1, 1 and 1 gives four containers of
                // 100px, and grip gets 500 − 400 = 100.
                float gripHeight = trackHeight - shotHeight - onTargetHeight - horizontalHeight - pullHeight;

                setViewHeight(shotContainer, shotHeight);
                setViewHeight(onTargetContainer, onTargetHeight);
                setViewHeight(horizontalContainer, horizontalHeight);
                setViewHeight(pullContainer, pullHeight);
                setViewHeight(gripContainer, gripHeight);

                CyronorAggregate traceSet = getTraceSet();

                // The heading shows the average of peakTrigger over every record with trace
                // points. Phase averages only count records with cyronor times, so the two may be
                // based on different sample counts.
                float total = traceSet.totalStats.getAverage();
                float shot = traceSet.statsPerSeries.get(4).getAverage();
                float onTarget = traceSet.statsPerSeries.get(3).getAverage();
                float horizontal = traceSet.statsPerSeries.get(2).getAverage();
                float pull = traceSet.statsPerSeries.get(1).getAverage();
                float grip = traceSet.statsPerSeries.get(0).getAverage();

                headingLabel.setText(format.format(total));
                shotLabel.setText(format.format(shot));
                onTargetLabel.setText(format.format(onTarget));
                horizontalLabel.setText(format.format(horizontal));
                pullLabel.setText(format.format(pull));
                gripLabel.setText(format.format(grip));

                countLabel.setText(R.string.average);

                // Bar height = container height × average / scale. Example: a 100px container,
                // average 1.5 and scale 3.0 give a 50px bar. The averages are not clamped here,
                // unlike in bindShotRow.
                setViewHeight(shotPercentBar, shotHeight * (shot / shotScale));
                setViewHeight(onTargetPercentBar, onTargetHeight * (onTarget / onTargetScale));
                setViewHeight(horizontalPercentBar, horizontalHeight * (horizontal / horizontalScale));
                setViewHeight(pullPercentBar, pullHeight * (pull / pullScale));
                setViewHeight(gripPercentBar, gripHeight * (grip / gripScale));

                // Half alpha sets the average column apart. Every bind sets the alpha, because
                // holders are reused between average and shot rows.
                shotPercentBar.setAlpha(0.5f);
                onTargetPercentBar.setAlpha(0.5f);
                horizontalPercentBar.setAlpha(0.5f);
                pullPercentBar.setAlpha(0.5f);
                gripPercentBar.setAlpha(0.5f);
            }

            public void bindShotRow(final ShotRecord data, int index) {
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a shot column hands that record to
                        // DataController.forwardPreview.
                        DataController.getInstance().forwardPreview(data);
                    }
                });

                headingLabel.setText(format.format(data.peakTrigger));

                // index is the adapter position, which is 1-based for shots because position 0 is
                // the average column.
                String count = String.format(CyronorListFragment.this.getString(R.string.number), index);
                countLabel.setText(count);

                if (!data.hasCyronorTimes()) {
                    showUnknownBars();

                    // set unknown bar height
                    float height = Math.min(trackHeight, trackHeight * (data.peakTrigger / totalScore));
                    // Example: trackHeight 500, peakTrigger 2 and totalScore 4 give 250px; a
                    // peakTrigger of 10 would give 1250px, which is capped at 500.
                    setViewHeight(unknownBar, height);

                    return;
                }

                // Value rows restore the visibility that showUnknownBars may have left on this
                // recycled holder.
                showValueBars();

                shotLabel.setText(format.format(data.peakSplit));
                onTargetLabel.setText(format.format(data.peakHold));
                horizontalLabel.setText(format.format(data.horizontalTime));
                pullLabel.setText(format.format(data.peakPull));
                gripLabel.setText(format.format(data.peakScore));

                int minHeight = Utilities.dpToPxInt(30.0f);

                float shotHeight = trackHeight * (shotScale / totalScore);
                shotHeight = Math.max(shotHeight, minHeight);

                float onTargetHeight = trackHeight * (onTargetScale / totalScore);
                onTargetHeight = Math.max(onTargetHeight, minHeight);

                float horizontalHeight = trackHeight * (horizontalScale / totalScore);
                horizontalHeight = Math.max(horizontalHeight, minHeight);

                float pullHeight = trackHeight * (pullScale / totalScore);
                pullHeight = Math.max(pullHeight, minHeight);

                float gripHeight = trackHeight - shotHeight - onTargetHeight - horizontalHeight - pullHeight;

                setViewHeight(shotContainer, shotHeight);
                setViewHeight(onTargetContainer, onTargetHeight);
                setViewHeight(horizontalContainer, horizontalHeight);
                setViewHeight(pullContainer, pullHeight);
                setViewHeight(gripContainer, gripHeight);

                // Values are clamped to their scale, so each bar fills at most its container even
                // when a shot exceeds the capped scale. Example: peakPull 5.0 with pullScale 3.0
                // draws a full container.
                float grip = Math.min(data.peakScore, gripScale);
                float pull = Math.min(data.peakPull, pullScale);
                float horizontal = Math.min(data.horizontalTime, horizontalScale);
                float onTarget = Math.min(data.peakHold, onTargetScale);
                float shot = Math.min(data.peakSplit, shotScale);

                setViewHeight(shotPercentBar, shotHeight * (shot / shotScale));
                setViewHeight(onTargetPercentBar, onTargetHeight * (onTarget / onTargetScale));
                setViewHeight(horizontalPercentBar, horizontalHeight * (horizontal / horizontalScale));
                setViewHeight(pullPercentBar, pullHeight * (pull / pullScale));
                setViewHeight(gripPercentBar, gripHeight * (grip / gripScale));

                // Resets the full alpha that an earlier average-row bind on this holder may have
                // lowered to 0.5.
                shotPercentBar.setAlpha(1.0f);
                onTargetPercentBar.setAlpha(1.0f);
                horizontalPercentBar.setAlpha(1.0f);
                pullPercentBar.setAlpha(1.0f);
                gripPercentBar.setAlpha(1.0f);
            }

            public void bindTotalRow() {
                int minHeight = Utilities.dpToPxInt(30.0f);

                float shotHeight = trackHeight * (shotScale / totalScore);
                shotHeight = Math.max(shotHeight, minHeight);

                float onTargetHeight = trackHeight * (onTargetScale / totalScore);
                onTargetHeight = Math.max(onTargetHeight, minHeight);

                float horizontalHeight = trackHeight * (horizontalScale / totalScore);
                horizontalHeight = Math.max(horizontalHeight, minHeight);

                float pullHeight = trackHeight * (pullScale / totalScore);
                pullHeight = Math.max(pullHeight, minHeight);

                // The header column uses the same container split as the data columns, so its
                // labels line up with the bars beside it.
                float gripHeight = trackHeight - shotHeight - onTargetHeight - horizontalHeight - pullHeight;

                setViewHeight(shotContainer, shotHeight);
                setViewHeight(onTargetContainer, onTargetHeight);
                setViewHeight(horizontalContainer, horizontalHeight);
                setViewHeight(pullContainer, pullHeight);
                setViewHeight(gripContainer, gripHeight);

                // The labels show phase names rather than numbers, and the count label is emptied.
                headingLabel.setText(R.string.total);
                shotLabel.setText(R.string.shot);
                onTargetLabel.setText(R.string.target);
                horizontalLabel.setText(R.string.horizontal);
                pullLabel.setText(R.string.pull);
                gripLabel.setText(R.string.grip);
                countLabel.setText("");

                unknownContainer.setVisibility(View.GONE);

                // Percent bars are hidden in the header column; only the container backgrounds and
                // labels show.
                shotPercentBar.setVisibility(View.GONE);
                onTargetPercentBar.setVisibility(View.GONE);
                horizontalPercentBar.setVisibility(View.GONE);
                pullPercentBar.setVisibility(View.GONE);
                gripPercentBar.setVisibility(View.GONE);
            }
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View contactView = inflater.inflate(R.layout.item_cyronor_draw, parent, false);

            // The header column wraps its width, fills the parent's height and gets a 5dp right
            // margin.
            if (isHeader) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.rightMargin = Utilities.dpToPxInt(5.0f);
                contactView.setLayoutParams(params);
            }

            return new RowHolder(contactView);
        }

        public void bindRow(RowHolder holder, int position) {

            if (isHeader) {
                holder.bindTotalRow();
                return;
            }

            // Position 0 is always the average column; shot rows are shifted by one, so position p
            // shows shots.get(p − 1).
            if (position == 0) {
                holder.bindAverageRow();
                return;
            }

            List<ShotRecord> records = getSession().getShots();
            ShotRecord shotRecord = records.get(position - 1);
            holder.bindShotRow(shotRecord, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((RowHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (isHeader)
                return 1;

            // An empty session shows no columns at all, not even the average column; otherwise the
            // count is the shots plus one for the average.
            if (getSession().getShots().size() == 0)
                return 0;

            return getSession().getShots().size() + 1;
        }

    }
}
