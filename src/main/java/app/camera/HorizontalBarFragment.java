/*
 * Draws a horizontal bar chart from two bar sets taken from ShotHistory's shared ScoreBins, one
 * from its slices and one from its scoreSlices, with every non-zero value labelled. onCreateView
 * fixes the axes, interaction and animation, then builds the data. onResume builds the data again
 * and registers for shot-load callbacks, which rebuild and re-animate the chart, and onPause
 * unregisters. setupChartData dereferences barChart, so it relies on onCreateView having run
 * first.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;
import app.training.ScoreBins;
import app.training.ShotHistory;
import app.util.ResourceUtils;

public class HorizontalBarFragment extends Fragment implements ShotHistory.ShotsListener {

    private HorizontalBarChart barChart;

    /**
     * Label count for the x-axis, whose range is fixed from 38 to 98.
     */
    private int labelCount = 60;


    private void setupChartData() {
        ShotHistory gunHistory = ShotHistory.getInstance();
        // Both sets read the same shared bins, so the chart reflects whatever ShotHistory last
        // loaded.
        ScoreBins stats = gunHistory.guns;

        BarDataSet set1 = new BarDataSet(stats.slices, "Average score section");

        set1.setColor(getResources().getColor(R.color.red02));
        set1.setBarBorderWidth(0f);
        set1.setDrawValues(true);

        BarDataSet set2 = new BarDataSet(stats.scoreSlices, "Top score section");
        set2.setColor(getResources().getColor(R.color.red00));
        set2.setBarBorderWidth(0f);
        set2.setDrawValues(true);

        // Both sets go into one BarData with a shared bar width of 3.5 x-axis units.
        BarData data = new BarData(set1, set2);
        data.setBarWidth(3.5f);
        data.setValueTextSize(10f);
        data.setValueTextColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Show no labels for zero values
                if (value == 0f) {
                    return "";
                }
                // Non-zero values are truncated, e.g. 3.7 shows "3".
                return "" + (int) value;
            }
        });
        
        barChart.setData(data);

        barChart.invalidate();
    }

    private void configureChart() {
        // Zooming and dragging are all off, so the view stays on the axis range set below.
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDragEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setDrawValueAboveBar(true);

        XAxis topAxis = barChart.getXAxis();
        topAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        topAxis.setDrawGridLines(false);
        // Axis text is gray in the light theme and light white otherwise.
        topAxis.setTextColor(ResourceUtils.getColor(getContext(), AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));
        topAxis.setGranularity(5f);
        topAxis.setLabelCount(labelCount);
        topAxis.setAxisMaximum(98f);
        topAxis.setAxisMinimum(38f);
        topAxis.setDrawLabels(true);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(ResourceUtils.getColor(getContext(), AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        barChart.animateY(2500);
        barChart.getLegend().setEnabled(false);
    }

    @Override
    public void onShotsLoaded() {
        setupChartData();
        barChart.animateY(2500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_horizontal_bar_graph, container, false);

        barChart = root.findViewById(R.id.horizontal_bar_chart);
        configureChart();
        setupChartData();

        return root;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause so no callbacks arrive while the page is paused; onResume
        // registers again and rebuilds the data.
        ShotHistory.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShotHistory.getInstance().addListener(this);

        setupChartData();
    }
}
