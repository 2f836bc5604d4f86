/*
 * Shows a dialog with the user's daily score, where that score ranks among other shooters and a
 * bar chart of the score spread. On resume, stats are built from the given session, or loaded when
 * no session is set, and a percentile fetch is started. The fetch callback either draws the result
 * or shows a loading error. Both paths post their work to the UI thread and do nothing once the
 * activity is finishing. The stats object is kept, so a later resume redraws it without fetching
 * again.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.training.DailyStats;
import app.training.Session;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.velrazo.croberts.mantis.R;
import app.util.DebugLog;
import app.util.Utilities;

public class DailyStatsFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Optional session set by the caller before the dialog resumes; when null, stats are loaded
     * instead, and the value is passed to the percentile fetch as it stands.
     */
    public Session drill;

    private BarChart chart;
    private TextView statusLabel;
    private TextView loadingLabel;
    private View loadingView;
    private View loadingProgress;
    private View noteBadView;
    /**
     * Null until the first onResume builds it; once set, later resumes only redraw instead of
     * fetching again.
     */
    private DailyStats stats;

    // highlights the score and the percentile inside the formatted sentence
    private Spannable buildScoreText(String score, String percentile, String badDrillDisclaimer) {
        // The score goes into its own phrase first, that phrase is nested into the percentile
        // sentence, and the marker is appended, so the final text holds both values.
        String labelLeft = String.format(Utilities.getStringSafe(R.string.score_of), score);
        String labelRight = String.format(Utilities.getStringSafe(R.string.your_score_percentile), labelLeft, percentile);
        String text = labelRight + badDrillDisclaimer;
        Spannable spanRtn = new SpannableString(text);
        // Each span starts at the first place its value appears in the text, so if the same
        // characters occur earlier in the sentence, that earlier spot is the one coloured.
        spanRtn.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.heat_orange)),
                text.indexOf(score),
                text.indexOf(score) + score.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRtn.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.heat_orange)),
                text.indexOf(percentile),
                text.indexOf(percentile) + percentile.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanRtn;
    }

    /**
     * Labels chart values as whole numbers by truncating toward zero, so 3.7 becomes "3".
     */
    private class ChartLabelFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.valueOf((int) value);
        }
    };

    /**
     * Called from the fetch error callback; it posts to the UI thread, stops the spinner and swaps
     * the loading text for an error message, leaving the loading view on screen.
     */
    public void showStatsError() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                loadingProgress.setVisibility(View.INVISIBLE);
                loadingLabel.setText(R.string.error_loading_stats);
            }
        });
    }

    /**
     * Returns quietly while stats is unbuilt or the activity is going away; the drawing itself is
     * also skipped if the chart view has not been created yet.
     */
    public void showStats() {
        if (stats == null)
            return;
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (chart == null)
                    return;
                loadingView.setVisibility(View.GONE);

                // Index of the bar holding the user's own score, which gets its own colour below.
                int highlightedEntry = stats.bracketFor(stats.score);

                // A percentile under 25 appends an asterisk to the sentence and reveals the
                // explanatory note, so 24 gives "*" and 25 gives no marker.
                String mistakenMarker = stats.percentile < 25 ? "*" : "";
                if (!mistakenMarker.isEmpty())
                    noteBadView.setVisibility(View.VISIBLE);

                String scoreText = Utilities.oneDecimalFormat.format(stats.score);
                // The percentile string gets a trailing percent sign before it is placed in the
                // sentence.
                String percentile = Utilities.integerFormat.format(stats.percentile) + "%";
                statusLabel.setText(buildScoreText(scoreText, percentile, mistakenMarker));

                chart.setDescription(null);

                Resources resources = activity.getResources();

                chart.setScaleEnabled(false);
                chart.getLegend().setEnabled(false);
                chart.getAxisRight().setEnabled(false);

                // The legend is switched off above, so this label is never displayed.
                BarDataSet dataSet = new BarDataSet(stats.getChartEntries(), "% of shooters");
                dataSet.setColors(stats.getHighlightColors(highlightedEntry, resources));
                dataSet.setDrawValues(false);
                YAxis axis = chart.getAxisLeft();
                // The Y axis runs from zero to the tallest bar, so the highest bar fills the chart
                // height.
                axis.setAxisMinimum(0f);
                axis.setAxisMaximum(stats.maxPercentile());
                axis.setTextColor(resources.getColor(R.color.whiteSlight));
                axis.setDrawGridLines(false);
                XAxis axis2 = chart.getXAxis();
                axis2.setDrawGridLines(false);
                axis2.setTextColor(resources.getColor(R.color.whiteSlight));
                axis2.setPosition(XAxis.XAxisPosition.BOTTOM);
                axis2.setDrawLabels(true);
                axis2.setValueFormatter(new ChartLabelFormatter());

                BarData data = new BarData(dataSet);
                chart.setData(data);
                // Forces the chart to redraw with the data just set.
                chart.invalidate();
            };
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_daily_stats, container, false);

        statusLabel = view.findViewById(R.id.label_status);
        chart = view.findViewById(R.id.view_barchart);
        loadingView = view.findViewById(R.id.view_loading);
        loadingProgress = view.findViewById(R.id.progress_loading);
        loadingLabel = view.findViewById(R.id.label_loading);
        noteBadView = view.findViewById(R.id.label_note_bad);

        view.findViewById(R.id.button_done).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume only: build the stats from the session if one was given, otherwise load
        // them.
        if (stats == null) {
            if (drill != null)
                stats = DailyStats.forSession(drill);
            else
                stats = DailyStats.load();

            // If neither source yields stats, no fetch starts and the loading view stays up.
            if (stats != null) {
                stats.fetchPercentile(drill, new DailyStats.Callback() {
                    @Override
                    public void onResult(int percentile) {
                        // showStats reads the score and percentile from the stats object itself.
                        showStats();
                    }
                    @Override
                    public void onError(String message) {
                        showStatsError();
                        DebugLog.log("DailyStats", "Fail stats! " + message);
                    }
                });
            }
        } else {
            showStats();
        }
    }

    @Override
    public void onClick(View view) {
        // The done button is the only view wired to this listener, and it closes the dialog.
        switch (view.getId()) {
            case R.id.button_done:
                this.dismiss();
                break;
        }
    }
}
