/*
 * Draws a pie chart of the score breakdown held in ShotHistory's angles field, and shows per-slice
 * details when a slice is tapped. Chart styling is applied once, when the view is created. Data is
 * reloaded at creation, on each resume, and on every shots-loaded event, which only arrives while
 * the fragment is registered between onResume and onPause. Tapping the "other" slice shows the
 * breakdown's summary text. Tapping any other slice shows its shot count and average score, with a
 * button that opens DescriptionActivity for that problem.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import app.training.ScoreAccumulator;
import app.training.ScoreBreakdown;
import app.training.ShotHistory;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.Utilities;

import com.github.mikephil.charting.charts.PieChart;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.DescriptionActivity;

import java.util.ArrayList;
import java.util.List;

public class PieGraphFragment extends Fragment implements ShotHistory.ShotsListener {
    public PieChart pieChart;
    /**
     * This is the breakdown last passed to the chart; the tap handlers read it so they match what
     * is drawn.
     */
    private ScoreBreakdown scoreData;

    /**
     * Sends the labelByKey entry for the slice label, not the label itself, as the "problem"
     * extra; nothing happens while the fragment is detached.
     */
    private void openProblemDescription(String problem) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DescriptionActivity.class);
        intent.putExtra("problem", (String) scoreData.labelByKey.get(problem));
        activity.startActivity(intent);
    }

    private void loadChartData() {

        // Uses ShotHistory's shared breakdown object directly, and its slices list becomes the
        // chart entries.
        scoreData = ShotHistory.getInstance().angles;
        PieDataSet pieDataSet = new PieDataSet(scoreData.slices, "Data");

        pieDataSet.setDrawIcons(false);

        pieDataSet.setSliceSpace(2f);
        pieDataSet.setIconsOffset(new MPPointF(0f, 40f));
        pieDataSet.setSelectionShift(10f);

        // redish
        List<Integer> colors = new ArrayList();

        colors.add(getResources().getColor(R.color.red00));
        colors.add(getResources().getColor(R.color.red01));
        colors.add(getResources().getColor(R.color.red02));
        colors.add(getResources().getColor(R.color.red03));
        colors.add(getResources().getColor(R.color.red04));
        colors.add(getResources().getColor(R.color.red05));
        colors.add(getResources().getColor(R.color.red07));
        colors.add(getResources().getColor(R.color.red08));
        colors.add(getResources().getColor(R.color.red09));
        colors.add(getResources().getColor(R.color.red10));
        colors.add(getResources().getColor(R.color.red11));
        colors.add(getResources().getColor(R.color.red12));

        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        // Because configureChart enables percent values, the values here are percentages; 33.4
        // prints as "33%" and 33.5 as "34%".
        pieData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.0f", value) + "%";
            }
        });
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.WHITE);


        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    private void configureChart() {
        // Slices are labelled with their share of the total rather than their raw values.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);

        pieChart.setExtraOffsets(5f, 10f, 5f, 5f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawCenterText(true);
        // Rotation is disabled below, so this 120 degree start angle stays fixed.
        pieChart.setRotationAngle(120);

        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        // Plays at creation; onShotsLoaded replays a shorter 1000 ms animation after each reload.
        pieChart.animateY(1400, Easing.EaseInOutQuad);

        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);
        legend.setWordWrapEnabled(true);

        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTextSize(8f);
    }

    @Override
    public void onShotsLoaded() {
        // Reloads before animating, so the new slices are the ones that animate.
        loadChartData();
        pieChart.animateY(1000, Easing.EaseInOutQuad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pie_graph, container, false);
        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        configureChart();
        loadChartData();

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry chartEntry,
                                          Highlight chartHighlight) {
                final PieEntry slice = (PieEntry) chartEntry;
                // The comparison uses the localized "other" string, so any slice with exactly that
                // label takes this branch.
                if (slice.getLabel().equals(Utilities.getStringSafe(R.string.other))) {
                    MessageDialog.show2(getLayoutInflater(),
                            getContext(),
                            getString(R.string.other_problems),
                            scoreData.summary.toString(),
                            getString(R.string.ok),
                            null,
                            null,
                            null);
                } else
                {
                    // An unknown label yields null here; the tap is then only logged and no dialog
                    // opens.
                    ScoreAccumulator scoreAccumulator = scoreData.scoreFor(slice.getLabel());

                    if (scoreAccumulator == null) {
                        DebugLog.logInfo("PieGraph", "problem area not found");
                        return;
                    }

                    String shotHistory = Utilities.oneDecimalFormat.format(scoreAccumulator.getAverage());
                    String shotsText = getString(R.string.shots).toLowerCase();
                    String scoreText = getString(R.string.average_score).toLowerCase();

                    // The title is the slice label and the body gives the shot count and the
                    // one-decimal average. The Runnable passed last opens the description for the
                    // tapped slice.
                    MessageDialog.show2(getLayoutInflater(),
                            getContext(),
                            slice.getLabel(),
                            shotsText + " : " + scoreAccumulator.shotCount + "\n" + scoreText + " : " + shotHistory,
                            getString(R.string.ok),
                            getString(R.string.go_to_problem).toUpperCase(),
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    openProblemDescription(slice.getLabel());
                                }
                            });

                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the add in onResume, so the listener is registered only while the fragment is resumed.
        ShotHistory.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShotHistory.getInstance().addListener(this);
        // Shots loaded while paused were not delivered, so the chart is rebuilt on every resume.
        loadChartData();
    }

}
