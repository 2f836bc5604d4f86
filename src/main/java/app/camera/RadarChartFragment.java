/*
 * Draws the shared ShotHistory scores as a filled radar chart and lets the user tap a point to see
 * that group's shot count and average score. loadData rebuilds the chart from ShotHistory's
 * ScoreStats on every refresh, and the axis label formatter and tap handler then read that same
 * ScoreStats. The fragment listens to ShotHistory only between onResume and onPause. The first
 * resume loads with an animation, and later resumes reload without one.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.training.AppSettings;
import app.training.ScoreAccumulator;
import app.training.ScoreStats;
import app.training.ShotHistory;
import app.ui.MessageDialog;
import app.util.Utilities;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.List;

public class RadarChartFragment extends Fragment implements ShotHistory.ShotsListener
{
    private RadarChart radarChart;
    /**
     * Replaced by each loadData call, and read by the axis formatter and the tap handler, so both
     * see whatever data was last drawn.
     */
    private ScoreStats chartData;

    private boolean firstLoad = true;

    /**
     * Builds a new data set from scratch on every call instead of editing the old one, so new
     * scores, groups or labels all show after a single call.
     */
    private void loadData()
    {
        chartData = ShotHistory.getInstance().scores;

        // The chart is built directly on chartValues, which is why the tap handler can find the
        // tapped entry's position in that same list.
        RadarDataSet dataSet = new RadarDataSet(
                chartData.chartValues, "");

        dataSet.setColor(getResources().getColor(R.color.red02));
        dataSet.setFillColor(getResources().getColor(R.color.red02));
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(180);
        dataSet.setLineWidth(2f);
        dataSet.setDrawHighlightCircleEnabled(true);
        dataSet.setDrawHighlightIndicators(false);

        List sets = new ArrayList<>();
        sets.add(dataSet);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(9f);
        data.setDrawValues(false);

        radarChart.setData(data);
        radarChart.invalidate();
    }

    private void styleChart()
    {
        radarChart.setWebLineWidth(1f);
        radarChart.setWebColor(ContextCompat.getColor(getContext(),
                AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));
        radarChart.setWebLineWidthInner(1f);
        radarChart.setWebColorInner(ContextCompat.getColor(getContext(),
                AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));

        radarChart.setWebAlpha(100);
        radarChart.setRotationEnabled(false);

        // Get Y axis

        YAxis yAxis = radarChart.getYAxis();
        // With 13 labels forced and the range starting at 0, the web is split into 12 equal steps;
        // for example, a windowSize of 4 gives a maximum of 96 and steps of 8.
        yAxis.setLabelCount(13 , true);

        yAxis.setTextSize(9f);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f - ShotHistory.windowSize);
        yAxis.setDrawLabels(false);
        yAxis.setTextColor(ContextCompat.getColor(getContext(),
                !AppSettings.getInstance().isLightTheme() ? R.color.whiteSlight : R.color.mantisGray));

        // Get legend

        Legend legend = radarChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setDrawInside(false);
        legend.setTextColor(Color.WHITE);

        radarChart.getDescription().setEnabled(false);
        radarChart.getLegend().setEnabled(false);

        configureXAxis();
    }

    private void configureXAxis()
    {
        ValueFormatter formatter = new ValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                // Axis positions past the last label get an empty string instead of indexing
                // beyond chartLabels.
                if (value >= chartData.chartLabels.size())
                    return "";

                return (String) chartData.chartLabels.get((int) value);
            }
        };

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(formatter);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(ContextCompat.getColor(getContext(),
                AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));
        xAxis.setAxisMinimum(5f);
    }

    @Override
    public void onShotsLoaded()
    {
        loadData();
        radarChart.animateXY(1400, 1400, Easing.EaseInOutQuad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_radar_chart, container, false);

        radarChart = view.findViewById(R.id.radar_chart);
        radarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                RadarEntry entry = (RadarEntry) e;
                // The entry's position in chartValues also indexes groups, so the two lists must
                // stay the same length and order.
                int index = chartData.chartValues.indexOf(entry);
                ScoreAccumulator target = (ScoreAccumulator) chartData.groups.get(index);

                // The dialog shows the group's position name as its title, and its shot count and
                // average below, each formatted with the shared number formats.
                String title = ShotHistory.getPositionName(getContext(), target.slot);
                String shots = getString(R.string.shots);
                String average = getString(R.string.average_score);
                String message = shots + " : " + Utilities.integerFormat.format(target.shotCount) + "\n" +
                                 average + " : " + Utilities.oneDecimalFormat.format(target.getAverage());

                MessageDialog.show2(getLayoutInflater(), getContext(), title, message,
                                      "OK", null, null, null);
            }

            @Override
            public void onNothingSelected()
            {

            }
        });

        // Runs after radarChart is assigned, because styling and configureXAxis both act on it.
        styleChart();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removed here and added in onResume, so onShotsLoaded only reaches a chart whose view
        // exists.
        ShotHistory.getInstance().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ShotHistory.getInstance().addListener(this);

        // Only the first resume animates. Later resumes reload without an animation, picking up
        // scores that changed while the listener was off.
        if (firstLoad)
        {
            firstLoad = false;
            onShotsLoaded();
        }
        else
        {
            loadData();
        }
    }
}
