/*
 * Shows a velocity breakdown of the controller's current set as a trace view plus horizontal and
 * vertical velocity charts, with a seek bar and a play/pause button. On resume it registers itself
 * as the controller's chart and redraws from the controller's current motion. Set changes and
 * clears look up the current pair, focus it on the given shot, and hand it to the three views on
 * the UI thread. Seek bar moves go to the controller through setScore, and onScore moves the seek
 * bar and ticks all three views.
 */
package app.shotgun;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunTraceView;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunVelocityChartView;

import app.training.Shot;

import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;

import app.ui.MessageDialog;

import app.util.ResourceUtils;

/**
 * Listens for set, data and threshold events from the controllers; registration is inherited from
 * the base fragment's onResume and onPause.
 */
public class ShotgunVelocityBreakDownFragment
        extends ShotgunBaseFragment
        implements  View.OnClickListener,
                    ShotgunController.ThresholdListener {

    private String TAG = "ShotgunVelocityBreakDownFragment";

    //
    // internal attributes
    //

    private ImageView playButton;

    /**
     * Assigned in onCreateView and read by every callback below.
     */
    private SeekBar timerSeekBar;
    private ShotgunVelocityChartView horizontalChart;
    private ShotgunVelocityChartView verticalChart;
    private ShotgunTraceView traceView;

    //
    // Polling methods
    //

    private void toggleTracePlayback() {

        ShotgunTraceView view = this.traceView;
        // The flag decides the action, and the icon then shows what the next tap will do: pause
        // while playing, play while stopped.
        if (view.polling) {

            view.stopPolling();

            playButton.setImageDrawable(ResourceUtils.getDrawable(
                    getContext(),
                    R.drawable.play_24_white
            ));
        }else {
            view.startPolling();

            playButton.setImageDrawable(ResourceUtils.getDrawable(
                    getContext(),
                    R.drawable.pause_24_white
            ));
        }
    }

    //
    // UI methods
    //

    private void onHelpClicked() {

        final Activity activity = this.getActivity();

        if(activity != null && ! activity.isFinishing()){

            MessageDialog.show2(
                    getLayoutInflater(),
                    activity,
                    "",
                    getString(R.string.velocity_breakdown_explain),
                    null,
                    getString(R.string.done),
                    null,
                    null
            );
        }
    }

    //
    // display method
    //

    private void updateShotgunPair( final ShotgunShot shot, final ShotgunShotPair pair) {

        final Activity activity = getActivity();
        // With no attached activity there is nothing to post to, so the update is dropped.
        if (activity == null) {
            return;
        }

        // Posts the view changes to the UI thread, so callers on any thread can use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Playback is stopped and the transform reset before new data goes in, so an old
                // animation or zoom does not carry over to the new pair.
                traceView.stopPolling();
                traceView.resetTransform();

                // With no current pair the seek bar is disabled and every view is emptied.
                if (pair == null) {
                    timerSeekBar.setEnabled(false);
                    traceView.onCleared();
                    horizontalChart.onCleared();
                    verticalChart.onCleared();
                }else {
                    traceView.setShotgunPair(pair);
                    horizontalChart.setShotgunPair(pair);
                    verticalChart.setShotgunPair(pair);
                    timerSeekBar.setEnabled(true);
                    // The range follows the number of motions in the pair the trace view now
                    // holds; with 40 motions progress runs from 0 to 40.
                    timerSeekBar.setMax(traceView.currentPair.motions.size());
                }
            }
        });
    }

    @Override
    public void onSessionEnded() {
        // Clears only the three views; the seek bar keeps its enabled state and range.
        traceView.onCleared();
        horizontalChart.onCleared();
        verticalChart.onCleared();
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public void onShotAdded(Shot shot) {

    }

    //
    // Fragment lifecycle methods
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_shotgun_velocity_break_down,
                container,
                false
        );

        // initialize interface

        horizontalChart = (ShotgunVelocityChartView)
                view.findViewById(R.id.chart_horizontal);
        verticalChart = (ShotgunVelocityChartView)
                view.findViewById(R.id.chart_vertical);
        traceView = (ShotgunTraceView)
                view.findViewById(R.id.trace);
        timerSeekBar = (SeekBar)
                view.findViewById(R.id.timer);
        playButton = (ImageView)
                view.findViewById(R.id.button_play);

        // initialize components

        traceView.showMarkers = true;

        // Each chart plots its own axis key against the shared velocity direction key.
        horizontalChart.setLabels(
                ShotgunController.horizontalKey,
                ShotgunController.velocityDirectionKey
        );
        horizontalChart.showTicks = true;
        horizontalChart.showLabels = true;

        verticalChart.setLabels(
                ShotgunController.verticalKey,
                ShotgunController.velocityDirectionKey
        );
        verticalChart.showTicks = true;
        verticalChart.showLabels = true;

        playButton.setOnClickListener(this);
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Forwards every progress change to the controller, including those made by
                // setProgress in onScore, since fromUser is not checked.
                ShotgunController.getInstance().setScore(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The help button shares onClick with the play button, which tells them apart by view id.
        view.findViewById(R.id.button_help).setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the controller's chart reference while paused; super.onPause has already left the
        // listener lists.
        ShotgunController.getInstance().chart = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        ShotgunController.getInstance().chart = this;
        // Events sent while paused were missed, so the view is rebuilt from the controller's
        // current motion.
        onSetChanged(
                ShotgunController.getInstance().currentMotion,
                false
        );
    }

    @Override
    public void onShotsCleared() {

        // If findCurrentSet now returns null, updateShotgunPair disables the seek bar and clears
        // the views.
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    @Override
    public void onScore(Integer score) {

        // A null score rewinds to the start, stops playback and resets the icon to play before
        // redrawing.
        if (score == null) {

            timerSeekBar.setProgress(0);
            traceView.stopPolling();

            playButton.setImageDrawable(ResourceUtils.getDrawable(
                    getContext(),
                    R.drawable.play_24_white
            ));

            this.traceView.onTick();
            this.verticalChart.onTick();
            this.horizontalChart.onTick();
        }else {

            // A new position resets any transform first, then moves the seek bar and redraws each
            // view at that step.
            traceView.resetTransform();
            timerSeekBar.setProgress(score);
            this.traceView.onTick();
            this.verticalChart.onTick();
            this.horizontalChart.onTick();
        }
    }

    @Override
    public void onSetChanged(ShotgunShot shot, boolean prev) {

        // The pair comes from the controller; the shot argument only chooses which member to
        // focus.
        ShotgunShotPair pair = ShotgunController
                .getInstance()
                .findCurrentSet();

        // focus the pair on the selected shot
        if(pair != null && pair.containsShot(shot)){
            // Only a shot inside the pair moves the focus; for a shot at set index 1, focusIndex
            // becomes 1.
            pair.focusIndex = shot.getSetIndex();
        }

        updateShotgunPair(shot, pair);
    }

    @Override
    public void onRecordingStarted() {

        super.onRecordingStarted();
    }

    //
    // View.OnClickListener methods
    //

    @Override
    public void onClick(View view) {

        // Views with other ids fall through the switch and do nothing.
        switch (view.getId()) {

            case R.id.button_help:
                onHelpClicked();
                break;
            case R.id.button_play:
                toggleTracePlayback();
                break;
        }
    }

}
