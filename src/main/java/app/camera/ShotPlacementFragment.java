/*
 * Lists the current session's targets in a single-column RecyclerView, headed by an add-target
 * row, each target row drawing its shot placement with distance, shot count and group size. items
 * holds Row objects in which a null target marks the add row; loadItems rebuilds it from
 * SessionStore.loadTargets on resume, on session end and after a delete. Adding and opening a
 * target both go through HistoryManager.handleEvent, with a null target for adding. While resumed
 * the fragment sits in HistoryManager's pending set and is removed again on pause.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.military.ShotPlacementView;

import app.scoring2.ShootingTarget;
import app.training.HistoryManager;
import app.training.SessionStore;
import app.ui.MessageDialog;
import app.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShotPlacementFragment extends ShotFragment {

    private String logTag = "ShotPlacementFragment";
    /**
     * After loadItems the add row is at index 0 and targets follow in loadTargets order.
     */
    private ArrayList items = new ArrayList();
    private TargetAdapter adapter = new TargetAdapter();
    /**
     * Two decimals with a literal cm suffix: 1.5 formats as "1.50cm" and 0.257 as "0.26cm".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#0.00cm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shot_target_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list_targets);
        // A grid with a span count of 1 lays the rows out in one column.
        list.setLayoutManager(new GridLayoutManager(getContext(), 1));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onShotsCleared() {

    }

    @Override
    public void onSessionEnded() {
        loadItems();
    }

    /**
     * Same call as openTarget but with a null target.
     */
    public void addTarget() {
        HistoryManager.getInstance().handleEvent((SessionStore) getSession(), null);
    }

    public void confirmDelete(final Row row) {
        // Deletion runs only from the YES callback, then loadItems rebuilds the list so the
        // deleted row disappears.
        MessageDialog.show2(getLayoutInflater(), getContext(), "Are you sure you want to delete this target?", null, getString(R.string.NO), getString(R.string.YES), null, new Runnable() {
            @Override
            public void run() {
                ((SessionStore) getSession()).deleteTarget(row.target);
                loadItems();
            }
        });
    }

    /**
     * The add row is recreated first so it stays on top. notifyDataSetChanged rebinds every row
     * because positions may all shift after a reload.
     */
    public void loadItems() {
        items.clear();
        Row addButton = new Row();
        items.add(addButton);

        ArrayList targets = ((SessionStore) getSession()).loadTargets();
        // The returned list is cast to ShootingTarget elements without a check.
        for (ShootingTarget target : (ArrayList<ShootingTarget>) targets) {
            Row row = new Row();
            row.target = target;
            items.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    public void openTarget(ShootingTarget target) {
        HistoryManager.getInstance().handleEvent((SessionStore) getSession(), target);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so the fragment stays in pending only while it is
        // resumed.
        HistoryManager.getInstance().pending.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        HistoryManager.getInstance().pending.add(this);
        loadItems();
    }

    /**
     * A null target marks the add-target row; getItemViewType relies on this.
     */
    private class Row {
        public ShootingTarget target = null;
    }

    /**
     * Two view types chosen by whether the row has a target; onCreateViewHolder inflates
     * item_add_target or item_target to match, and onBindViewHolder casts the holder by the same
     * test.
     */
    private class TargetAdapter extends RecyclerView.Adapter {

        private final int addType = 0;
        private final int targetType = 1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Row row = (Row) items.get(position);
            if (row.target == null) {
                return addType;
            } else {
                return targetType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Looks the type up again by position, so the cast always matches the holder
            // onCreateViewHolder built for that type.
            if (getItemViewType(position) == addType) {
                ((AddTargetHolder) holder).bind();
            } else {
                ((TargetHolder) holder).bind((Row) items.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == addType) {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_target, parent, false);
                return new AddTargetHolder(inflatedView);
            } else {
                View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_target, parent, false);
                return new TargetHolder(inflatedView);
            }

        }

        public class AddTargetHolder extends RecyclerView.ViewHolder {

            public TextView addButton;

            public AddTargetHolder(View view) {
                super(view);
                addButton = view.findViewById(R.id.button_add);
            }

            /**
             * The listener is set on every bind, since a recycled holder may be rebound.
             */
            public void bind() {
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addTarget();
                    }
                });
            }
        }

        public class TargetHolder extends RecyclerView.ViewHolder {

            public TextView onTargetLabel, distanceLabel, shotsLabel, groupLabel;
            public View viewButton;
            public ShotPlacementView placementView;

            public TargetHolder(View view) {
                super(view);
                placementView = view.findViewById(R.id.view_placement);
                onTargetLabel = view.findViewById(R.id.label_on_target);
                distanceLabel = view.findViewById(R.id.label_distance);
                shotsLabel = view.findViewById(R.id.label_shots);
                groupLabel = view.findViewById(R.id.label_group_size);
                viewButton = view.findViewById(R.id.button_view);
            }

            public void bind(Row row) {
                // Width and height both come from 150dp converted to pixels, keeping the placement
                // view square; onTick runs after setTarget so it draws this row's target.
                placementView.viewWidth = Utilities.dpToPxInt(150.0f);
                placementView.viewHeight = placementView.viewWidth;
                placementView.hideOthers = true;
                placementView.locked2 = true;
                placementView.setTarget(row.target, getSession());
                placementView.onTick();
                onTargetLabel.setText("Target #" + row.target.index2);
                distanceLabel.setText("Distance: " + row.target.getDistance());
                shotsLabel.setText("Shots: " + row.target.shots.size());
                // computeScale goes through distanceFormat, so a value of 3.456 reads "Group size:
                // 3.46cm".
                groupLabel.setText("Group size: " + distanceFormat.format(row.target.computeScale()));
                viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTarget(row.target);
                    }
                });
                // A long press asks before deleting; returning true consumes it so no click
                // follows.
                viewButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(row);
                        return true;
                    }
                });
            }
        }

    }
}
