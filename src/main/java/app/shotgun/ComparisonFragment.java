/*
 * Draws the shot sets held by ShotgunController as an aggregate trace chart and velocity chart,
 * and offers three horizontal tag lists (station, direction, shot sequence) whose selected tags
 * hide sets from both charts. onCreate fills the station and direction tags from the training
 * settings, and onCreateView binds the lists, the two panel buttons and the help button.
 * onSetChanged empties both charts and refills them from the controller's aggregate, reading the
 * filters only at that moment. A tag tap toggles its key in that adapter's selectedKeys and then
 * calls refreshSelection, which reruns onSetChanged so the charts follow the filters at once.
 */
package app.shotgun;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;
import app.training.Shot;
import app.training.ShotgunTrainingMode;
import app.util.Utilities;

import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunTraceAggregateView;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunVelocityAggregateView;

import java.util.ArrayList;

import shotgun.ShotgunCompareExplainDialog;

/**
 * Receives clicks for the filter, velocity and help buttons, and a callback when the help dialog
 * closes.
 */
public class ComparisonFragment extends ShotgunBaseFragment
        implements View.OnClickListener, ShotgunCompareExplainDialog.DoneListener {

    /**
     * These views are looked up in onCreateView, and onSetChanged and onSessionEnded dereference
     * them, so those calls need the view to exist first.
     */
    private ShotgunTraceAggregateView traceView;
    private ShotgunVelocityAggregateView velocityView;
    private View filterPanel;

    private TextView velocityButton, filterButton;

    private String logTag = "ShotgunAggregateFragment";
    /**
     * The station adapter keeps its default station mode, while the direction and shot adapters
     * get their modes in onCreate; mode decides how a tap toggles keys and which list is redrawn.
     */
    private TagAdapter stationAdapter = new TagAdapter();
    private TagAdapter directionAdapter = new TagAdapter();
    private TagAdapter shotAdapter = new TagAdapter();
    /**
     * Non-null while a help dialog is open, and reset by onDone.
     */
    private ShotgunCompareExplainDialog filterPresenter;


    /**
     * The filter panel and velocity chart share one slot: showing one hides the other, and the
     * active button gets the gray background.
     */
    private void showFilterPanel() {
        filterButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                com.velrazo.croberts.mantis.R.color.cellGray));
        velocityButton.setBackgroundColor(Color.TRANSPARENT);

        filterPanel.setVisibility(View.VISIBLE);
        velocityView.setVisibility(View.GONE);
    }

    private void showVelocityPanel() {
        filterButton.setBackgroundColor(Color.TRANSPARENT);
        velocityButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                com.velrazo.croberts.mantis.R.color.cellGray));

        filterPanel.setVisibility(View.GONE);
        velocityView.setVisibility(View.VISIBLE);
    }

    /**
     * Without getActivity() there is nothing to show the dialog on. Only one dialog exists at a time, and
     * onDone clears filterPresenter so it can be shown again.
     */
    private void initPresenter() {
        if (getActivity() == null) {
            return;
        }

        if (filterPresenter == null) {
            filterPresenter = new ShotgunCompareExplainDialog(this);
            filterPresenter.show(getActivity());
        }
    }

    @Override
    public void onSessionEnded() {
        // Only the shot tags are dropped; station and direction tags come from the settings and
        // stay.
        shotAdapter.items.clear();
        shotAdapter.notifyDataSetChanged();

        traceView.onCleared();
        velocityView.onCleared();
    }

    @Override
    public void onShotAdded(Shot shot) {}

    @Override
    public void onShotsCleared() {
        // Rebuilds with the current motion without the null check onResume makes, so a null motion
        // reaches traceView.setSelected.
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShotgunTrainingMode cfg = ShotgunController.getInstance().getSettings();
        String[] stations = cfg.getTargetOptions();
        String[] directions = cfg.getDisplayOptions();

        // Tapping a shot tag toggles its whole set, and the two filter lists compare their keys
        // against each set's first shot.
        directionAdapter.mode = directionAdapter.directionMode;
        shotAdapter.mode = shotAdapter.shotMode;

        for (String t : stations) {
            this.stationAdapter.items.add(t);
        }

        for (String direction : directions) {
            this.directionAdapter.items.add(direction);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.velrazo.croberts.mantis.R.layout.fragment_shotgun_aggregate, container, false);
        TextView directionLabel = (TextView) view.findViewById(com.velrazo.croberts.mantis.R.id.label_direction);
        // The label's layout text is capitalized at runtime.
        directionLabel.setText(Utilities.capitalize(directionLabel.getText().toString()));

        velocityButton = (TextView) view.findViewById(com.velrazo.croberts.mantis.R.id.button_velocity);
        filterButton = (TextView) view.findViewById(com.velrazo.croberts.mantis.R.id.button_filter);

        RecyclerView stations, directions, shots;
        stations = (RecyclerView) view.findViewById(com.velrazo.croberts.mantis.R.id.list_stations);
        directions = (RecyclerView) view.findViewById(com.velrazo.croberts.mantis.R.id.list_directions);
        shots = (RecyclerView) view.findViewById(com.velrazo.croberts.mantis.R.id.list_shots);

        stations.setAdapter(stationAdapter);
        stations.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        directions.setAdapter(directionAdapter);
        directions.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        shots.setAdapter(shotAdapter);
        shots.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // onClick tells these buttons apart by view id.
        filterButton.setOnClickListener(this);
        velocityButton.setOnClickListener(this);

        traceView = (ShotgunTraceAggregateView) view.findViewById(com.velrazo.croberts.mantis.R.id.trace);
        velocityView = (ShotgunVelocityAggregateView) view.findViewById(com.velrazo.croberts.mantis.R.id.view_velocity);
        filterPanel = view.findViewById(com.velrazo.croberts.mantis.R.id.view_filter);

        View helpButton = view.findViewById(com.velrazo.croberts.mantis.R.id.button_help);
        helpButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ShotgunShot motion = ShotgunController.getInstance().currentMotion;
        // The charts are rebuilt on each resume, so shots or filters changed while paused are
        // picked up.
        if (motion != null)
            onSetChanged(motion, false);

        // The dialog opens by itself when shouldShow allows it, unless one is already open.
        if (filterPresenter == null && ShotgunCompareExplainDialog.shouldShow())
            initPresenter();
    }

    @Override
    public void onDone() {
        // Clearing the reference lets the help button or the next resume open a new dialog.
        filterPresenter = null;
    }

    public void refreshSelection() {
        ShotgunController C = ShotgunController.getInstance();
        onSetChanged(C.currentMotion, false);
    }

    @Override
    public void onSetChanged(ShotgunShot motion, boolean isFirst) {
        // Both charts are emptied on every call, so rerunning this after a filter change never
        // draws a set twice.
        traceView.setSelected(null);
        traceView.onCleared();
        velocityView.onCleared();

        traceView.setSelected(motion);

        ShotgunShotPair current = ShotgunController.getInstance().findCurrentSet();
        ArrayList<ShotgunShotPair> aggregate = ShotgunController.getInstance().aggregate.sets;

        // The current set is drawn first, whatever the filters; the loop below skips it through
        // macroFilter so it is not added a second time.
        if (current != null) {
            traceView.aggregate.addPair(current);
            velocityView.aggregate.addSet(current);
        }

        // The shot tags are rebuilt from scratch, holding the shots of every set that passes the
        // station and direction filters, including the current set and sets hidden by shot
        // filters, so hidden shots can still be tapped back on.
        shotAdapter.items.clear();
        for(ShotgunShotPair pair : aggregate) {
            // A set without shots is skipped; its first shot alone decides the set's direction and
            // station.
            ShotgunShot first = !pair.shots.isEmpty() ? (ShotgunShot) pair.shots.get(0) : null;
            if (first == null) continue;
            // A first shot with an empty positionLetter and shotPosition 0 yields direction "--"
            // and station "--", so it is hidden only if a "--" tag is selected.
            String direction = first.positionLetter.isEmpty()? "--" : first.positionLetter;
            String station = String.valueOf(first.shotPosition);
            station = station.equals("0") ? "--" : station;

            // Selected station or direction tags exclude sets: a set whose first shot has
            // positionLetter "B" is skipped, and its shots get no tags, while "B" is selected.
            boolean filteredOut = directionAdapter.selectedKeys.contains(direction) ||
                    stationAdapter.selectedKeys.contains(station);
            if (filteredOut)
                continue;

            // A set is hidden as soon as any of its shots is filtered out
            boolean anyFiltered = false;
            // Every sequence number is added even after a match, so the shot tag list stays
            // complete.
            for(Shot p : pair.shots) {
                shotAdapter.items.add(String.valueOf(p.sequence));
                if (!anyFiltered) {
                    anyFiltered = shotAdapter.selectedKeys.contains(String.valueOf(p.sequence));
                }
            }

            // A set is left off the charts if it is the current set, already drawn, or if any of
            // its shots is selected.
            boolean macroFilter = (current != null && current.equals(pair)) || anyFiltered;
            if (!macroFilter) {
                traceView.aggregate.addPair(pair);
                velocityView.aggregate.addSet(pair);
            }
        }

        // The shot list and both charts are refreshed only after all sets are added, and the
        // velocity view's cache is reset before its tick.
        shotAdapter.notifyDataSetChanged();
        traceView.onTick();
        velocityView.resetCache();
        velocityView.onTick();
    }

    @Override
    public void onClick(View v) {
        // The help button goes through initPresenter, which does nothing while a dialog is open.
        int id = v.getId();
        if (id == com.velrazo.croberts.mantis.R.id.button_filter) {
            showFilterPanel();

        } else if (id == com.velrazo.croberts.mantis.R.id.button_velocity) {
            showVelocityPanel();

        } else if (id == com.velrazo.croberts.mantis.R.id.button_help) {
            initPresenter();

        }
    }

    public void onShotRemoved(Shot shot) {}

    /**
     * Inner, non-static adapter, so its holders can reach the fragment's three adapters and
     * refreshSelection. It holds string tags in items and the excluded tags in selectedKeys, and
     * compares modes with equals.
     */
    public class TagAdapter extends RecyclerView.Adapter {
        private String directionMode = "DIRECTION",
                stationMode = "STATION",
                shotMode = "SHOT";

        private String mode = stationMode;
        /**
         * Raw lists of strings; contains and remove compare with equals, and remove drops only the
         * first equal entry.
         */
        private ArrayList selectedKeys = new ArrayList();
        private ArrayList items = new ArrayList();

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(com.velrazo.croberts.mantis.R.layout.item_shotgun_tag, parent, false);
            return new TagViewHolder(item);
        }

        public void bindItem(TagViewHolder holder, int position) {
            holder.bindLabel((String) items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TagViewHolder) holder, position);
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;

            public TagViewHolder(View itemView) {
                super(itemView);
                labelView = (TextView) itemView.findViewById(com.velrazo.croberts.mantis.R.id.label_value);
            }

            public void bindLabel(final String key) {
                // Selected, and so excluded, tags are drawn with the gray border.
                if (selectedKeys.contains(key)) {
                    labelView.setBackground(
                            ContextCompat.getDrawable(getContext(), com.velrazo.croberts.mantis.R.drawable.border_cellgray));
                } else {
                    labelView.setBackground(
                            ContextCompat.getDrawable(getContext(), com.velrazo.croberts.mantis.R.drawable.border_cell));
                }
                labelView.setText(key);
                // A fresh listener is set on each bind, so a recycled row toggles the key it now
                // shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle the key's filter state; in shot mode every shot of the set is toggled
                        if (selectedKeys.contains(key)) {
                            // In shot mode the tag's number is parsed and passed to
                            // findSetByIndex, and all shots of that set are toggled together:
                            // tapping "7" in a set holding shots 7 and 8 changes both "7" and "8".
                            // If no set is found, nothing changes.
                            if (mode.equals(shotMode)) {
                                ShotgunShotPair pair = ShotgunController.getInstance()
                                        .findSetByIndex(Integer.valueOf(key));

                                if (pair != null)
                                for(Shot sh : pair.shots) {
                                    selectedKeys.remove(String.valueOf(sh.sequence));
                                }
                            } else {
                                selectedKeys.remove(key);
                            }
                        } else {
                            if (mode.equals(shotMode)) {
                                ShotgunShotPair pair = ShotgunController.getInstance()
                                        .findSetByIndex(Integer.valueOf(key));

                                if (pair != null)
                                for(Shot sh : pair.shots) {
                                    selectedKeys.add(String.valueOf(sh.sequence));
                                }
                            } else {
                                selectedKeys.add(key);
                            }
                        }
                        // Only the list matching this adapter's mode is redrawn, and then
                        // refreshSelection rebuilds the charts; in shot mode onSetChanged notifies
                        // the shot list once more.
                        if (mode.equals(stationMode)) {
                            stationAdapter.notifyDataSetChanged();
                        } else if (mode.equals(directionMode)) {
                            directionAdapter.notifyDataSetChanged();
                        } else {
                            shotAdapter.notifyDataSetChanged();
                        }

                        refreshSelection();
                    }
                });
            }
        }
    }
}
