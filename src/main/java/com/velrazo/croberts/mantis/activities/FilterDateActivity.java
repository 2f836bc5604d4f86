/*
 * Lists date-range presets for the statistics filter and lets the user pick one or set a custom
 * range in a Material date range picker. onResume makes a fresh filter and reads the list of
 * ranges. Tapping a row stores its index; tapping index 8 opens the picker instead. A confirmed
 * range is turned into whole local days and stored as from/to millis before index 8 is selected.
 * Index 3 is the cleared state: the reset button stores it, and the button turns gray only while
 * it is selected.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.training.SessionFilter;
import app.training.StatsFilter;
import app.util.Utilities;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.velrazo.croberts.mantis.R;

import java.util.Calendar;
import java.util.TimeZone;

import androidx.core.util.Pair;

public class FilterDateActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "FilterDateActivity";

    private StatsFilter filterSettings;
    private RecyclerView dateList;
    private DateFilterAdapter dateAdapter = new DateFilterAdapter();
    protected Button resetButton;
    /**
     * Only its length is used, as the row count; it is empty until onResume, so no row binds
     * before filterSettings exists.
     */
    private int[] dateOptions = new int[0];

    // The picker works on GMT millis; these shift between GMT and the local zone.
    private long toLocalMillis(long utcTimeInMillis) {
        // The GMT raw offset is 0, so this subtracts the local offset: at GMT+2 (7,200,000 ms), a
        // picker day starting 00:00 GMT becomes 22:00 GMT the day before, which is local midnight.
        // Raw offsets leave out daylight saving.
        return utcTimeInMillis + TimeZone.getTimeZone("GMT").getRawOffset() - TimeZone.getDefault().getRawOffset();
    }

    private long toGmtMillis(long localTimeInMillis) {
        // The reverse shift, adding the local offset, so a local instant is shown on the same
        // calendar day in the picker.
        return localTimeInMillis - TimeZone.getTimeZone("GMT").getRawOffset() + TimeZone.getDefault().getRawOffset();
    }

    /**
     * One row per date option, and the row position is the date index stored in the filter.
     */
    private class DateFilterAdapter extends RecyclerView.Adapter {
        public class DateFilterViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            private View selectionView;

            public DateFilterViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.label_drill_name);
                selectionView = itemView.findViewById(R.id.drill_cell_selection);
            }

            public void bind(final int position){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // index 8 is the custom date range
                        if (position == 8) {
                            FilterDateActivity.this.showDatePicker(getSupportFragmentManager());
                        }else {
                            FilterDateActivity.this.applyDatePreset(position);
                        }
                    }
                });

                // The selected row is highlighted and labelled by getDateLabel even for index 8.
                // Unselected, index 8 shows the generic custom-date text.
                if (filterSettings.getDateIndex() == position){
                    selectionView.setBackgroundColor(getResources().getColor(R.color.lightMantisRed));
                    labelView.setText(filterSettings.getDateLabel(position));
                }else {
                    selectionView.setBackgroundColor(getResources().getColor(R.color.gray));

                    if (position == 8) {
                        labelView.setText(R.string.custom_date);
                    }else {
                        labelView.setText(filterSettings.getDateLabel(position));
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drill_filter, parent, false);
            return new DateFilterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DateFilterViewHolder dateFilterViewHolder = (DateFilterViewHolder)holder;
            dateFilterViewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            return dateOptions.length;
        }
    }

    public void showDatePicker(FragmentManager fragmentManager) {

        // The picker opens with the last 14 days up to now preselected, shifted to GMT.
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText("SELECT A DATE");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -14);

        Calendar calendarEnd = Calendar.getInstance();
        builder.setTheme(R.style.CustomDatePicker);
        builder.setSelection(new Pair<>(toGmtMillis(calendar.getTimeInMillis()), toGmtMillis(calendarEnd.getTimeInMillis())));
        final MaterialDatePicker datePicker = builder.build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Pair<Long, Long> selectedDates = (Pair<Long, Long>) selection;
                applyRange(selectedDates);
            }

            // Start and end are moved to local time and cleared to midnight. The end then gets 24
            // hours minus one minute, so it lands on 23:59 of the end day and a single-day pick
            // covers that whole day. Both dates are stored before index 8 is selected, so that
            // index refers to the new range.
            public void applyRange(Pair<Long, Long> selectedDates) {
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();

                calendarStart.setTimeInMillis(toLocalMillis((Long)selectedDates.first));

                calendarEnd.setTimeInMillis(toLocalMillis((Long)selectedDates.second));

                calendarStart = Utilities.clearTimeOfDay(calendarStart);
                calendarEnd = Utilities.clearTimeOfDay(calendarEnd);
                calendarEnd.add(Calendar.HOUR, 24);
                calendarEnd.add(Calendar.MINUTE, -1);
                filterSettings.setFromDate(calendarStart.getTimeInMillis());
                filterSettings.setToDate(calendarEnd.getTimeInMillis());
                applyDatePreset(8);
            }
        });
        datePicker.show(fragmentManager, "MATERIAL_DATE_PICKER");
    }

    /**
     * Same as choosing preset 3, the cleared state.
     */
    public void clearDateFilter(){
        filterSettings.setDateIndex(3);
        updateResetButton();
        dateAdapter.notifyDataSetChanged();
    }

    public void applyDatePreset(int index){
        // Every row is rebound because the previously selected row must lose its highlight too.
        filterSettings.setDateIndex(index);
        updateResetButton();
        dateAdapter.notifyDataSetChanged();
    }

    public void updateResetButton(){
        if (filterSettings.getDateIndex() == 3){
            resetButton.setBackgroundColor(getResources().getColor(R.color.gray));
        }else {
            resetButton.setBackgroundColor(getResources().getColor(R.color.lightMantisRed));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reset:
                clearDateFilter();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_filter_date);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dateList = findViewById(R.id.list_dates);
        resetButton = findViewById(R.id.button_reset);

        dateList.setLayoutManager(new GridLayoutManager(this, 1));
        dateList.setAdapter(dateAdapter);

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

        // A fresh filter is made on each resume so changes saved elsewhere show here.
        filterSettings = SessionFilter.create();

        dateOptions = filterSettings.getDateRanges();

        dateAdapter.notifyDataSetChanged();
        updateResetButton();
    }
}
