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
import com.velrazo.croberts.mantis.R;
import app.util.DebugLog;
import app.util.Utilities;

public class DailyStatsFragment extends DialogFragment implements View.OnClickListener {
    public Session drill;

    private BarChart chart;
    private TextView statusLabel;
    private TextView loadingLabel;
    private View loadingView;
    private View loadingProgress;
    private View noteBadView;
    private DailyStats stats;

    // highlights the score and the percentile inside the formatted sentence
    private Spannable buildScoreText(String score, String percentile, String badDrillDisclaimer) {
        // The score is formatted into the score sentence, and that sentence goes into the
        // percentile sentence.
        String labelLeft = String.format(Utilities.getStringSafe(R.string.score_of), score);
        String labelRight = String.format(Utilities.getStringSafe(R.string.your_score_percentile), labelLeft, percentile);
        String text = labelRight + badDrillDisclaimer;
        Spannable spanRtn = new SpannableString(text);
        // Spans use the first occurrence of each string, so if the score text also appears earlier
        // in the sentence, the wrong place is colored.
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

    private class ChartLabelFormatter extends m2.c_2 {
        @Override
        public String d(float value) {
            // Axis values are truncated to whole numbers, so 3.9 shows as 3.
            return String.valueOf((int) value);
        }
    };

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

    public void showStats() {
        // Nothing is drawn until stats exist. The chart check inside the runnable skips drawing if
        // the view was never created.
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

                int highlightedEntry = stats.bracketFor(stats.score);

                // A percentile below 25 adds an asterisk to the sentence and shows the note
                // explaining it.
                String mistakenMarker = stats.percentile < 25 ? "*" : "";
                if (!mistakenMarker.isEmpty())
                    noteBadView.setVisibility(View.VISIBLE);

                String scoreText = Utilities.oneDecimalFormat.format(stats.score);
                String percentile = Utilities.integerFormat.format(stats.percentile) + "%";
                statusLabel.setText(buildScoreText(scoreText, percentile, mistakenMarker));

                chart.setDescription(null);

                Resources resources = activity.getResources();

                chart.setScaleEnabled(false);
                chart.getLegend().g(false);
                chart.getAxisRight().g(false);

                l2.b_2 dataSet = new l2.b_2(stats.getChartEntries(), "% of shooters");
                dataSet.w0(stats.getHighlightColors(highlightedEntry, resources));
                dataSet.e0(false);
                k2.h_2 axis = chart.getAxisLeft();
                axis.H(0f);
                // The y axis runs from 0 to the largest percentile bucket.
                axis.G(stats.maxPercentile());
                axis.h(resources.getColor(R.color.whiteSlight));
                axis.I(false);
                k2.g_2 axis2 = chart.getXAxis();
                axis2.I(false);
                axis2.h(resources.getColor(R.color.whiteSlight));
                axis2.T(k2.g_2.a_2.BOTTOM);
                axis2.J(true);
                axis2.P(new ChartLabelFormatter());

                l2.a_2 data = new l2.a_2(dataSet);
                chart.setData(data);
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
        // Stats come from the given session if there is one, otherwise from stored data, and are
        // drawn only after the percentile fetch reports back. On later resumes the cached stats
        // are redrawn without fetching again.
        if (stats == null) {
            if (drill != null)
                stats = DailyStats.forSession(drill);
            else
                stats = DailyStats.load();

            if (stats != null) {
                stats.fetchPercentile(drill, new DailyStats.Callback() {
                    @Override
                    public void onResult(int percentile) {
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
        switch (view.getId()) {
            case R.id.button_done:
                this.dismiss();
                break;
        }
    }
}
