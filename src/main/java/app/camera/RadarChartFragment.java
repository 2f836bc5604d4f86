package app.camera;

import androidx.core.content.ContextCompat;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.training.AppSettings;
import app.training.ScoreSlice;
import app.training.ShotGroupTable;
import app.training.ShotHistory;
import app.ui.MessageDialog;
import app.util.Utilities;
import com.github.mikephil.charting.charts.RadarChart;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart of ShotHistory scores. It listens for new shots only while resumed.
 */
public class RadarChartFragment extends Fragment implements ShotHistory.ShotsListener
{
    private RadarChart radarChart;
    private ShotGroupTable chartData;

    private boolean firstLoad = true;

    /**
     * Rebuilds the whole data set from ShotHistory on every call and redraws.
     */
    private void loadData()
    {
        chartData = ShotHistory.getInstance().scores;

        l2.q_2 dataSet = new l2.q_2(
                chartData.chartValues, "");

        dataSet.v0(getResources().getColor(R.color.red02));
        dataSet.L0(getResources().getColor(R.color.red02));
        dataSet.J0(true);
        dataSet.K0(180);
        dataSet.M0(2f);
        dataSet.N0(true);
        dataSet.G0(false);

        List sets = new ArrayList<>();
        sets.add(dataSet);

        l2.p_2 data = new l2.p_2(sets);
        data.w(9f);
        data.t(false);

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

        k2.h_2 yAxis = radarChart.getYAxis();
        yAxis.M(13 , true);

        yAxis.i(9f);
        yAxis.H(0f);
        // The value passed shrinks as windowSize grows. For example, a windowSize of 10 gives 90.
        yAxis.G(100f - ShotHistory.windowSize);
        yAxis.J(false);
        yAxis.h(ContextCompat.getColor(getContext(),
                !AppSettings.getInstance().isLightTheme() ? R.color.whiteSlight : R.color.mantisGray));

        // Get legend

        k2.e_2 legend = radarChart.getLegend();
        legend.L(k2.e_2.f_2.TOP);
        legend.K(k2.e_2.d_2.CENTER);
        legend.I(false);
        legend.h(Color.WHITE);

        radarChart.getDescription().g(false);
        radarChart.getLegend().g(false);

        configureXAxis();
    }

    private void configureXAxis()
    {
        m2.c_2 formatter = new m2.c_2()
        {
            @Override
            public String d(float value)
            {
                // Positions past the label list get an empty label instead of an out-of-range
                // lookup.
                if (value >= chartData.chartLabels.size())
                    return "";

                return chartData.chartLabels.get((int) value);
            }
        };

        k2.g_2 xAxis = radarChart.getXAxis();
        xAxis.P(formatter);
        xAxis.k(0f);
        xAxis.j(0f);
        xAxis.i(10f);
        xAxis.h(ContextCompat.getColor(getContext(),
                AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight));
        xAxis.H(5f);
    }

    /**
     * Only this path animates. The first resume comes here, while later resumes call loadData
     * directly without animating.
     */
    @Override
    public void onShotsLoaded()
    {
        loadData();
        radarChart.f(1400, 1400, i2.b_2.d);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_radar_chart, container, false);

        radarChart = view.findViewById(R.id.radar_chart);
        radarChart.setOnChartValueSelectedListener(new q2.d_2()
        {
            @Override
            public void b(l2.j_2 e, n2.c_2 h)
            {
                // Finding the tapped entry by index relies on chartValues and groups being
                // parallel lists of the same order and length.
                l2.r_2 entry = (l2.r_2) e;
                int index = chartData.chartValues.indexOf(entry);
                ScoreSlice target = chartData.groups.get(index);

                String title = ShotHistory.getPositionName(getContext(), target.slot);
                String shots = getString(R.string.shots);
                String average = getString(R.string.average_score);
                String message = shots + " : " + Utilities.integerFormat.format(target.shotCount) + "\n" +
                                 average + " : " + Utilities.oneDecimalFormat.format(target.getAverage());

                MessageDialog.show2(getParentFragmentManager(), getContext(), title, message,
                                      "OK", null, null, null);
            }

            @Override
            public void a()
            {

            }
        });

        styleChart();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removed here and added back in onResume, so no updates arrive while the fragment is
        // paused.
        ShotHistory.getInstance().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ShotHistory.getInstance().addListener(this);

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
