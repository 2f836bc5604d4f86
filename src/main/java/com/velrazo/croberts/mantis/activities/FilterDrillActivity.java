/*
 * Lets the user toggle which drills the statistics filter includes. onResume resets
 * SessionFilter.singleDrillId to -1, makes a fresh filter and loads its drill list. Tapping a row
 * toggles that drill's id in the filter, and the clear button empties the set. An empty set is
 * shown by highlighting the -1 row, and the clear button is gray exactly when the set is empty.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.training.Drill;
import app.training.SessionFilter;
import app.training.StatsFilter;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class FilterDrillActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "FilterDrillFragment";

    private StatsFilter drillFilter;
    private RecyclerView drillList;
    private DrillFilterAdapter drillAdapter = new DrillFilterAdapter();
    /**
     * Replaced with the filter's drill list on each resume; until then the list shows no rows.
     */
    private ArrayList<Drill> drills = new ArrayList<>();
    protected Button resetButton;

    private class DrillFilterAdapter extends RecyclerView.Adapter {
        public class DrillFilterViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            private View selectionView;

            public DrillFilterViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.label_drill_name);
                selectionView = itemView.findViewById(R.id.drill_cell_selection);
            }

            public void bind(final Drill drill){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilterDrillActivity.this.selectDrill(drill);
                    }
                });

                // drill id -1 stands for "all drills" and is selected when none is chosen
                if (drillFilter.getDrillIds().contains(drill.drillId)
                        || (drill.drillId == -1 && drillFilter.getDrillIds().isEmpty())){
                    selectionView.setBackgroundColor(getResources().getColor(R.color.lightMantisRed));
                }else {
                    selectionView.setBackgroundColor(getResources().getColor(R.color.gray));
                }

                labelView.setText(drill.getTitle());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drill_filter, parent, false);
            return new DrillFilterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DrillFilterViewHolder drillFilterViewHolder = (DrillFilterViewHolder)holder;
            drillFilterViewHolder.bind(drills.get(position));
        }

        @Override
        public int getItemCount() {
            return drills.size();
        }
    }

    public void clearDrillFilter(){
        drillFilter.clearDrills();
        updateClearButton();
        drillAdapter.notifyDataSetChanged();
    }

    public void selectDrill(Drill drill){
        // A manual pick resets the static singleDrillId to -1 before toggling, as onResume also
        // does.
        SessionFilter.singleDrillId = -1;
        drillFilter.toggleDrill(drill.drillId);
        updateClearButton();
        // The whole list is rebound since the -1 row's highlight depends on whether the set became
        // empty.
        drillAdapter.notifyDataSetChanged();
    }

    public void updateClearButton(){
        if (drillFilter.getDrillIds().size() == 0){
            resetButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }else {
            resetButton.setBackgroundColor(getResources().getColor(R.color.lightMantisRed));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_button_drill:
                clearDrillFilter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_filter_drill);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drillList = findViewById(R.id.drills_list);
        resetButton = findViewById(R.id.clear_button_drill);

        drillList.setLayoutManager(new GridLayoutManager(this, 1));
        drillList.setAdapter(drillAdapter);

        resetButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset before the filter is created, so the new filter is made with singleDrillId at -1.
        SessionFilter.singleDrillId = -1;

        drillFilter = SessionFilter.create();

        updateClearButton();

        drills = drillFilter.getDrills();
        // Logs each loaded drill id.
        for (Drill drill : drills) {
            DebugLog.logInfo("ShotgunHistoryFragment", "FOUND: " + drill.drillId);
        }
        drillAdapter.notifyDataSetChanged();
    }
}
