/*
 * Shows the trigger trace of one shot from the current session, with a horizontal strip of the
 * session's shots, a score field, a cant panel and target distance and size sliders. Selecting
 * from the strip, resuming and clearing the shot all go through onCurrentShotChanged. That method
 * loads the shot's trigger trace into the TraceView, refreshes the cant panel and the strip, and
 * may advance course challenge 2. Display options (metric units, spider endpoint, slider values)
 * are stored in PrefsStore and copied into public fields of the TraceView, and onTick is called
 * after each change. Views are looked up in onCreateView and used by the other methods, and the
 * shot listener is attached only between onResume and onPause.
 */
package com.velrazo.croberts.mantis.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.ShotCantView;
import com.velrazo.croberts.mantis.customviews.TraceView;

import app.camera.ShotCantFragment;
import app.camera.ShotFragment;
import app.camera.TracePagerFragment;

import app.training.AppSettings;
import app.training.CourseManager;
import app.training.IntroCourse;
import app.training.Shot;

import app.scoring.BaseTrace;
import app.scoring.TriggerTrace;

import app.ui.ShotAdapter;

import app.core.DataController;

import app.util.AnalyticsLogger;
import app.util.FeatureUnlocks;
import app.util.PrefsStore;
import app.util.ThemeViews;

import java.util.ArrayList;
import java.util.Locale;

public class ShotTraceFragment extends ShotFragment implements ShotAdapter.ShotListener {

    private String tag = "ShotTraceFragment";

    private ImageView spiderButton;
    private ImageView targetSizeButton;
    private TraceView traceView;
    private View helpView;
    private ImageView playButton, deleteButton;
    private TextView scoreField;
    private RecyclerView shotList;

    private ShotAdapter shotAdapter;
    private ShotCantView cantView;
    private View cantContainer;
    private TextView cantLabel, averageLabel;
    private View targetSettingsView;
    private TextView distanceLabel, targetSizeLabel;
    private SeekBar distanceSlider, targetSizeSlider;
    private TextView metricButton;

    /**
     * Added to raw slider progress to get the shown value, so progress 0 shows as 1. setupSliders
     * also subtracts it from the slider maximum, so the top shown value is 100.
     */
    private int distanceOffset = 1;
    private int sizeOffset = 1;


    /**
     * Opens the cant detail dialog over this fragment, handing it the whole current session rather
     * than a single shot.
     */
    private void showCantDialog() {
        ShotCantFragment fragment = new ShotCantFragment();
        fragment.setShotSession(getSession());
        fragment.show(getChildFragmentManager(), "shot_cant");
    }


    /**
     * Decides whether the cant panel is shown. It is never shown when cant is disabled in
     * AppSettings, and it is shown when there is no shot. With a shot it needs at least one roll
     * sample, so a null or empty absoluteRollSamples hides it.
     */
    private boolean isTraceAvailable(Shot shot) {
        if (!AppSettings.getInstance().isCantEnabled()) return false;
        else if (shot != null) {
            if (shot.absoluteRollSamples != null && shot.absoluteRollSamples.size() > 0) return true;
            else return false;
        } else return true;
    }


    private void deleteShot() {confirmDeleteShot();}

    private void hideHelp() {
        // Fades the help overlay from opaque to clear over 500 ms, matching the fade-in in
        // showHelp.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        helpView.startAnimation(animation);
        helpView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
    }

    private void toggleMetric() {
        // Flips the stored unit choice. The labels are refreshed only after updateMetricLabel has
        // copied the new value into traceView.useMetric, because both unit suffixes read that
        // field.
        boolean isMetric = !PrefsStore.getBoolean("IS_METRIC", false);
        PrefsStore.putBoolean("IS_METRIC", isMetric);
        updateMetricLabel();
        updateDistanceLabel();
        updateTargetSizeLabel();
        onTraceSettingsChanged();
    }

    private void onTraceSettingsChanged() {
        // Every display-setting change ends here, so the TraceView runs a tick with its updated
        // fields.
        traceView.onTick();
    }

    private void toggleSpider() {
        // The new value is derived from the TraceView's field rather than the stored preference.
        // updateSpiderTint then re-reads the stored value, so the two end up equal.
        boolean newSpiderVal = !traceView.drawEndpoint;
        PrefsStore.putBoolean("TRACE_DISPLAY_SPIDER", newSpiderVal);
        traceView.drawEndpoint = newSpiderVal;
        updateSpiderTint();
        traceView.onTick();
    }


    /**
     * The button turns red while the panel is open. When it closes, the tint goes back to the
     * theme color used in onResume.
     */
    private void toggleTargetSettings() {
        // Any state other than GONE, including INVISIBLE, counts as open and closes the panel.
        if (targetSettingsView.getVisibility() == View.GONE) {
            targetSettingsView.setVisibility(View.VISIBLE);
            int color = ResourceUtils.getColor(getContext(), R.color.mantisRed);
            targetSizeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } else {
            targetSettingsView.setVisibility(View.GONE);
            boolean globalSession = app.training.AppSettings.getInstance().isLightTheme();
            int color = ResourceUtils.getColor(getContext(),
                                        globalSession ? R.color.gray : R.color.whiteSlight);
            targetSizeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }


    private void updateDistanceLabel() {
        // The shown value is progress plus distanceOffset, so progress 24 shows as 25m in metric
        // or 25yd otherwise. The same number is written into the TraceView.
        int distance = distanceSlider.getProgress() + distanceOffset;
        String text = distance + (traceView.useMetric ? "m" : "yd");
        distanceLabel.setText(text);
        traceView.targetSizeFactor = distanceSlider.getProgress() + distanceOffset;
    }

    private void updateMetricLabel() {
        // Reads the stored unit choice into the TraceView so that later label updates pick the
        // matching suffix. It defaults to imperial when nothing is stored.
        traceView.useMetric = PrefsStore.getBoolean("IS_METRIC", false);
        metricButton.setText(traceView.useMetric ? R.string.metric : R.string.imperial);
    }

    private void updateTargetSizeLabel() {
        // Progress 11 with the offset of 1 shows as 12cm or 12in, and that number is also passed
        // to the TraceView.
        int size = targetSizeSlider.getProgress() + sizeOffset;
        String text = size + (traceView.useMetric ? "cm" : "in");
        targetSizeLabel.setText(text);
        traceView.viewingDistance = targetSizeSlider.getProgress() + sizeOffset;
    }


    private void updateCantViews(Shot shot) {
        // When the panel is shown, the cant view gets every shot of the session plus the selected
        // one. The labels are read after setShots, so they reflect the texts it produced for this
        // shot.
        if (isTraceAvailable(shot)) {
            cantContainer.setVisibility(View.VISIBLE);
            ArrayList<Shot> shots = getSession().getShots();
            cantView.setShots(shots, shot);
            cantLabel.setText(cantView.selectedText);
            averageLabel.setText(cantView.averageText);

        } else cantContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateShotViews() { onCurrentShotChanged(getCurrentShot()); }

    @Override
    public void onCurrentShotChanged(Shot shot) {

        // The transform is reset and any running playback stopped before the new trace is shown.
        // The trace is null when there is no shot.
        traceView.resetTransform();

        TriggerTrace trace = getTraceData(shot);
        traceView.setTrace(trace);
        traceView.stop();

        updateCantViews(shot);

        // With no shot the stage is 0. For a shot not in the session, indexOf gives -1, which is
        // stored as the stage and passed as the selected position.
        int shotIndex = shot == null ? 0 : getSession().getShots().indexOf(shot);
        getSession().stage = shotIndex;
        // The strip is rebuilt from the session every time, then scrolled so the selected shot is
        // visible.
        shotAdapter.setShots(getSession().getShots());
        shotAdapter.setSelectedPosition(getSession().stage);
        shotAdapter.notifyDataSetChanged();
        shotList.scrollToPosition(shotAdapter.getSelectedPosition());

        //Update the UI
        playButton.setVisibility(shot == null ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(canEditShot(shot) ? View.GONE : View.VISIBLE);
        if (shot != null) {

            // Konami shots show their own score instead of shot.score. Both branches format with
            // Locale.US and one decimal, so 9.87 shows as 9.9 with a dot separator in any device
            // locale.
            if (shot.isKonami()) {
                float score = shot.getKonamiScore();
                scoreField.setText(String.format(Locale.US, "%.1f", score));

            } else {
                float score = (float) shot.score;
                scoreField.setText(String.format(Locale.US, "%.1f", score));
            }

            //Does this state need to be resolved
            if (usesGlobalSession() && CourseManager.isDrillCompleted(0)) {

                // Course step 2 completes only when the session is of drill 1, the group holds
                // exactly 10 shots, and no shot in the group scores below the shown shot. The shot
                // itself is in the group, so ties still pass.
                if (CourseManager.getChallengeNumber() == 2) {

                    // This check reads the session from DataController rather than from
                    // getSession().
                    DataController controller = DataController.getInstance();
                    boolean isProject = controller.getSession().drillId == 1;
                    boolean isCompletedTarget = isProject && controller.getSession().getShotCount() == 10;

                    if (isProject && isCompletedTarget) {

                        boolean added = true;
                        ArrayList<Shot> otherShots = controller.getSession().getShots();
                        // Stops at the first shot scoring lower than the shown one. For example,
                        // scores 9.5 and 8.0 against a shown 9.0 fail at 8.0.
                        for (Shot otherShot : otherShots) {

                            if (otherShot.score < shot.score) {
                                added = false;
                                break;
                            }
                        }

                        if (added) CourseManager.advanceChallenge();
                    }

                }


            }
        } else {
            scoreField.setText("--");
        }
    }

    /**
     * Returns null for no shot. Otherwise it returns the shot's trigger-type target set cast to
     * TriggerTrace, and the cast throws ClassCastException if that set is some other type.
     */
    public TriggerTrace getTraceData(Shot shot) {
        if (shot == null) return null;
        else return (TriggerTrace) shot.getTargetSet(BaseTrace.TYPE_TRIGGER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =
                createShotView(R.layout.fragment_shot_trace, inflater, container, savedInstanceState);

        // Logs the "viewed" analytics event only while the shared tab counter is 0, then raises it
        // to 1 so later views skip it. The play button's "played" event waits for that value of 1.
        if (TracePagerFragment.lastTabIndex == 0) {
            boolean showSpider = PrefsStore.getBoolean("TRACE_DISPLAY_SPIDER", false);
            TracePagerFragment.lastTabIndex++;

            Bundle params = new Bundle();
            params.putString("type", "viewed");
            params.putString("code1", (showSpider ? "SPIDER_ON" : "SPIDER_OFF"));
            params.putString("drill_id", "drill" + getCurrentTarget().drillId);
            AnalyticsLogger.logEvent(getContext(), "trigger_trace", params);
        }

        //General
        cantLabel = (TextView) view.findViewById(R.id.label_cant);
        averageLabel = (TextView) view.findViewById(R.id.label_average);
        cantView = (ShotCantView) view.findViewById(R.id.view_cant);
        cantContainer = view.findViewById(R.id.container_cant);
        // Clicks on these views reach onClick below, with this fragment as the listener.
        cantContainer.setOnClickListener(this);
        shotAdapter = new ShotAdapter(getContext());
        scoreField = (TextView) view.findViewById(R.id.score_field);

        traceView = (TraceView) view.findViewById(R.id.view_trace);

        //Help
        helpView = view.findViewById(R.id.trace_help);
        ThemeViews.applyTheme(helpView);

        //Button bar
        shotList = (RecyclerView) view.findViewById(R.id.shot_list);
        playButton = (ImageView) view.findViewById(R.id.button_play);
        deleteButton = (ImageView) view.findViewById(R.id.button_delete);
        spiderButton = (ImageView) view.findViewById(R.id.button_spider);
        targetSizeButton = (ImageView) view.findViewById(R.id.button_target_size);

        //Targets settings
        targetSettingsView = view.findViewById(R.id.view_target_settings);
        distanceLabel = (TextView) view.findViewById(R.id.label_distance);
        targetSizeLabel = (TextView) view.findViewById(R.id.label_target_size);
        distanceSlider = (SeekBar) view.findViewById(R.id.slider_distance);
        targetSizeSlider = (SeekBar) view.findViewById(R.id.slider_target_size);
        metricButton = (TextView) view.findViewById(R.id.button_metric);

        // Must run after the TraceView, sliders and labels are looked up, because it writes into
        // the TraceView and sets the label texts.
        setupSliders();


        // Also copies the stored spider choice into traceView.drawEndpoint before anything is
        // drawn.
        updateSpiderTint();

        scoreField.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        spiderButton.setOnClickListener(this);
        targetSizeButton.setOnClickListener(this);
        metricButton.setOnClickListener(this);

        //Help
        view.findViewById(R.id.got_it).setOnClickListener(this);
        view.findViewById(R.id.button_explain).setOnClickListener(this);


        //Set up list
        shotList.setLayoutManager(new LinearLayoutManager(getActivity(),
                                                          LinearLayoutManager.HORIZONTAL,
                                                          false));
        shotList.setAdapter(shotAdapter);

        return view;
    }

    public void showHelp() {

        //Clear the pending marker so the help is not shown automatically again
        ArrayList<String> markers = IntroCourse.getInstance().markers;
        // Removing the marker stops onViewEntered from scheduling the help again, and opening it
        // through the explain button clears it too.
        markers.remove("TRACE");

        helpView.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        helpView.startAnimation(animation);

    }


    /**
     * The play icon tint follows the theme: mantisGray on a light theme, whiteSlight otherwise.
     */
    public void updatePlayTint() {
        boolean globalSession = app.training.AppSettings.getInstance().isLightTheme();
        int tintId = globalSession ? R.color.mantisGray : R.color.whiteSlight;
        ThemeViews.setTint(playButton, ResourceUtils.getColor(getContext(), tintId));
    }


    /**
     * Sets both the TraceView flag and the button tint from the stored preference. The tint is red
     * when the spider is on, otherwise the theme's gray or white.
     */
    public void updateSpiderTint() {
        boolean showSpider = PrefsStore.getBoolean("TRACE_DISPLAY_SPIDER", false);
        traceView.drawEndpoint = showSpider;
        if (showSpider) {
            ThemeViews.setTint(spiderButton, ResourceUtils.getColor(getContext(), R.color.mantisRed));
        } else {
            int tintId = app.training.AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight;
            ThemeViews.setTint(spiderButton, ResourceUtils.getColor(getContext(), tintId));
        }
    }

    /**
     * The listener is detached here and attached again in onResume, so adapter callbacks only arrive
     * between those two calls.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops trace playback while the fragment is paused.
        traceView.stop();
        shotAdapter.setListener(null);
    }


    public void setupSliders() {

        // With an offset of 1 the maximum is 99, so shown values run from 1 to 100.
        distanceSlider.setMax(100 - distanceOffset);
        targetSizeSlider.setMax(100 - sizeOffset);

        // Saved values are raw slider progress, not the shown number. The defaults 9 and 11 show
        // as 10 and 12. The metric label is updated first because the distance and size labels
        // read traceView.useMetric.
        distanceSlider.setProgress(PrefsStore.getInt("TARGET_DISTANCE", 9));
        targetSizeSlider.setProgress(PrefsStore.getInt("TARGET_SIZE", 11));
        updateMetricLabel();
        updateDistanceLabel();
        updateTargetSizeLabel();


        // Listeners are attached after the initial setProgress calls, so loading the saved values
        // does not write them back. Each later change, by touch or code, saves the raw progress,
        // updates the label and redraws.
        distanceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsStore.putInt("TARGET_DISTANCE", progress);
                updateDistanceLabel();
                onTraceSettingsChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        targetSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsStore.putInt("TARGET_SIZE", progress);
                updateTargetSizeLabel();
                onTraceSettingsChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Without the "distance" unlock, the target-size button is hidden and
        // traceView.drawEnabled is off. With it, the button gets the same closed-state tint that
        // toggleTargetSettings uses.
        if (FeatureUnlocks.isUnlocked("distance")) {
            boolean globalSession = app.training.AppSettings.getInstance().isLightTheme();
            int color = ResourceUtils.getColor(getContext(),
                                        globalSession ? R.color.gray : R.color.whiteSlight);
            targetSizeButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            targetSizeButton.setVisibility(View.VISIBLE);
            traceView.drawEnabled = true;
        } else {
            targetSizeButton.setVisibility(View.GONE);
            traceView.drawEnabled = false;
        }

        updatePlayTint();
        // Reattaches the shot listener removed in onPause, then refreshes everything for the
        // current shot.
        shotAdapter.setListener(this);
        updateShotViews();
    }

    @Override
    public void onShotSelected(Shot shot) { onCurrentShotChanged(shot); }

    @Override
    public void onViewEntered() {
        // The "TRACE" marker means the help has not been shown yet. When it is present, help
        // appears 1200 ms after the view is entered, and showHelp removes the marker so this
        // happens only once.
        boolean acknowledged = IntroCourse.getInstance().markers.contains("TRACE");
        if (acknowledged) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHelp();
                }
            }, 1200);
        }
    }

    @Override
    public void clearCurrentShot() { onCurrentShotChanged(null); }

    @Override
    public void onClick(View sender) {
        // The base class handles its click first, and ids not listed in this switch are ignored
        // here.
        super.onClick(sender);
        switch (sender.getId()) {
            case R.id.button_spider :
                toggleSpider();
                break;
            case R.id.button_delete :
                deleteShot();
                break;
            case R.id.button_play :

                // The "played" event is logged only after the "viewed" event has raised the
                // counter to 1. Raising it to 2 stops repeats.
                if (TracePagerFragment.lastTabIndex == 1) {
                    TracePagerFragment.lastTabIndex++;

                    Bundle params = new Bundle();
                    params.putString("type", "played");
                    params.putString("drill_id", "drill" + getCurrentTarget().drillId);
                    AnalyticsLogger.logEvent(getContext(), "trigger_trace", params);

                }

                // Plays the trace that onCurrentShotChanged last loaded.
                traceView.start();
                break;
            case R.id.got_it :
                hideHelp();
                break;
            case R.id.container_cant:
                showCantDialog();
                break;
            case R.id.button_target_size:
                toggleTargetSettings();
                break;
            case R.id.button_metric:
                toggleMetric();
                break;
            case R.id.button_explain:
                showHelp();
                break;

        }
    }

}
