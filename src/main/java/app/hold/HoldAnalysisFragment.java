/*
 * Screen that shows a hold trace, scores it and can replay it. Live orientation samples arrive in
 * onOrientation, are appended to the controller's shared trace and every 8th one refreshes the
 * views on the UI thread; choosing a shot instead rebuilds the trace from that shot's samples. The
 * slider feeds seekTo, which updates the controller's selection and then the views, and the play
 * button starts a Handler loop that moves the slider forward. The fragment registers as the data
 * sink in onResume and unregisters in onPause, which also stops playback and restores series
 * settings; when a recording stops, a report dialog is shown once.
 */
package app.hold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.hold.HoldAnalysisView;
import com.velrazo.croberts.mantis.modules.hold.HoldVibrationView;

import app.bluetooth.DebugRecorder;
import app.bluetooth.MotionSample;
import app.camera.ShotFragment;
import app.core.DataController;
import app.scoring.TracePoint;
import app.training.AppSettings;
import app.training.Shot;
import app.belmenix.SendDataFragment;
import app.belmenix.TroubleshootReport;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.ResourceUtils;
import app.util.Utilities;

public class HoldAnalysisFragment extends ShotFragment implements DataController.ReadingSink {
    private String tag = "HoldAnalysisFragment";
    private HoldAnalysisView traceView;
    private TextView scoreLabel;
    private boolean viewLaidOut = false;
    private SeekBar timeSlider;
    /**
     * Keeps onRecordingStopped from showing the report dialog twice; cleared again in
     * onRecordingStarted.
     */
    private boolean exportInProgress = false;
    public boolean playing = false;
    private HoldVibrationView vibrationView;
    private ImageView playButton;
    /**
     * Non-null only while playing; clearing it is what ends the scheduleProgressUpdate loop.
     */
    public Handler animationHandler = null;



    // Advances the slider every 55 ms while playing, rescheduling itself until the handler is cleared
    private void scheduleProgressUpdate(){
        // Returns once togglePlayback has cleared the handler, so no further steps are posted.
        if(animationHandler == null)
            return;
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing)
                {
                    Integer selected = HoldAnalysisController.getInstance().getSelectedIndex();
                    // No selection yet means playback starts from the first sample.
                    if (selected == null)
                        selected = 0;

                    // Converts holdStep samples into slider units; with 1000 points one step is 8
                    // progress units. Divides by the point count, so an empty trace stops playback first.
                    if (HoldAnalysisController.getInstance().trace.points.size() == 0) {
                        togglePlayback();
                        return;
                    }
                    int stepSize = HoldAnalysisController.holdStep * HoldAnalysisController.maxProgress / HoldAnalysisController.getInstance().trace.points.size();
                    // Converts the selected index back into slider units, e.g. index 500 of 1000
                    // points is 500, plus an 8-unit step gives 508, capped at the slider maximum.
                    int newValue = selected * HoldAnalysisController.maxProgress / HoldAnalysisController.getInstance().trace.points.size();
                    newValue = Math.min(newValue + stepSize, timeSlider.getMax());
                    // Setting progress fires onProgressChanged, which calls seekTo with playing
                    // true, so the controller advances the index by holdStep itself rather than
                    // mapping this value.
                    timeSlider.setProgress(newValue);

                    // Stops once the selection has reached the point count.
                    if (HoldAnalysisController.getInstance().isSelectedLast())
                        togglePlayback();
                }

                // Reposts even when not playing; only a cleared handler stops the loop.
                scheduleProgressUpdate();
            }
        }, 55);
    }

    private void togglePlayback() {
        playing = !playing;

        if (playing) {
            // Starting playback clears the trace view so it redraws from the first sample.
            traceView.reset();
            playButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.pause_24_white));
            if (animationHandler == null)
                animationHandler = new Handler();
            vibrationView.setProgress(0);
            scheduleProgressUpdate();
        } else {
            if (animationHandler != null)
                animationHandler.removeCallbacksAndMessages(null);

            animationHandler = null;
            // The context is gone once the fragment is detached, so the icon is only updated while
            // attached.
            if (getContext() != null)
                playButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.play_24_white));
        }
    }


    private void showLastShotIfReady() {
        // Both onResume and the first layout pass call this; whichever comes second shows the last
        // shot.
        if (!viewLaidOut)
            return;
        if (getSession().getShots().size() > 0) {
            onCurrentShotChanged(getSession().getLastShot());
        }
    }

    @Override
    public void onSessionEnded() {
        Activity a = getActivity();

        if (a == null)
            return;

        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playback is stopped first so the handler does not keep stepping over the cleared
                // trace.
                if(playing)
                    togglePlayback();

                traceView.reset();
                traceView.onCleared();
                vibrationView.onCleared();
                scoreLabel.setText("--");
            }
        });
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        // The trace is rebuilt from the shot first, so the score and points read below belong to
        // the new shot.
        HoldAnalysisController.getInstance().trace.setShot(shot);

        scoreLabel.setText(Utilities.oneDecimalFormat.format(HoldAnalysisController.getInstance().trace.getScore()));
        traceView.reset();
        traceView.setShot(shot);
        traceView.onTick();
        vibrationView.setPoints(HoldAnalysisController.getInstance().trace.points);
        vibrationView.onTick();
    }



    @Override
    public void onShotAdded(Shot shot) {
        // Adding a shot while recording ends the recording.
        if (!DataController.getInstance().recording)
            return;
        DataController.getInstance().stopRecording();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hold_analysis, container, false);

        // Each new view starts from an empty trace in the shared controller.
        HoldAnalysisController.getInstance().reset();
        timeSlider = (SeekBar) v.findViewById(R.id.slider_time);
        scoreLabel = (TextView) v.findViewById(R.id.label_score);
        traceView = (HoldAnalysisView) v.findViewById(R.id.view_trace);
        vibrationView = (HoldVibrationView) v.findViewById(R.id.view_vibrations);
        v.findViewById(R.id.button_explain).setOnClickListener(HoldAnalysisFragment.this);
        // The explain button stays wired to onClick but is hidden.
        v.findViewById(R.id.button_explain).setVisibility(View.GONE);
        playButton = (ImageView) v.findViewById(R.id.button_play);
        playButton.setOnClickListener(this);
        ViewTreeObserver vto = traceView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the shot is shown only after the first layout.
                    traceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewLaidOut = true;
                    showLastShotIfReady();
                }
            });
        }

        // Slider range matches maxProgress, so its progress maps directly in updateSelection.
        timeSlider.setMax(HoldAnalysisController.maxProgress);
        timeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Gives the vibration view a 0 to 1 fraction, e.g. 250 becomes 0.25.
                vibrationView.setProgress(progress / (float) HoldAnalysisController.maxProgress);

                // Passing playing as the animating flag makes any progress change during playback
                // advance by holdStep, user drags included.
                seekTo(progress, playing);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return v;
    }




    public void showExplanation() {
        String msg = "Each red ring is spaced 2 MOA apart.\n\nThe trace always starts in the center and can be animated with the play button on the bottom\n\nThe MOA is automatically calculated in the top right.\n\nTotal movement is a score based on the length of the trace";
        MessageDialog.show2(getLayoutInflater(), getContext(),
                msg,
                null, null, getString(R.string.ok), null, null);
    }

    /**
     * A null value clears the selection.
     */
    public void seekTo(Integer newValue, boolean autoSkip) {
        HoldAnalysisController.getInstance().updateSelection(newValue, autoSkip);

        // During recording the trace view is driven by onTick instead of the selection.
        if (!DataController.getInstance().recording)
            traceView.updateFromAnalyzer();
        vibrationView.setHighlight(HoldAnalysisController.getInstance().getSelectedIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts back the series values that onRecordingStarted overwrote.
        AppSettings.getInstance().shotsPerSeries = 3;
        AppSettings.getInstance().stringCount = 1;
        // Detaches the sink so no samples reach this fragment while paused.
        DataController.getInstance().setSink(null);

        if(playing)
            togglePlayback();
    }


    @Override
    public void onResume() {
        super.onResume();
        showLastShotIfReady();

        DataController.getInstance().setSink(this);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onRecordingStarted() {
        exportInProgress = false;
        // Hold time follows the detector's par time, and shotsPerSeries takes its truncated value,
        // e.g. 7.5 becomes 7.
        HoldAnalysisController.getInstance().setHoldTime(DataController.getInstance().getDetectionController().getParTime());
        AppSettings.getInstance().shotsPerSeries = (int) HoldAnalysisController.getInstance().getHoldTime();
        AppSettings.getInstance().stringCount = 1;
    }

    @Override
    public void onRecordingStopped() {
        if (exportInProgress)
            return;

        Activity a = getActivity();

        if (a == null)
            return;

        // Set before posting, so repeated stop calls made before the runnable runs are ignored.
        exportInProgress = true;
        a.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    String toAppend = "\n# Drill: " + DataController.getInstance().getDetectionController().getTitle();
                    toAppend += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();
                    TroubleshootReport report = new TroubleshootReport();
                    report.logData = DebugRecorder.getInstance().getLog();
                    report.deviceStatus = toAppend;
                    report.sendTo = "data@support.example";
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    SendDataFragment dialogFragment = new SendDataFragment();
                    dialogFragment.request = report;
                    dialogFragment.show(ft, "send_data_request");
                } catch (OutOfMemoryError oome) {
                    DebugLog.logInfo(tag, "OUT OF MEMORY");
                    Utilities.showToast(getString(R.string.failed_due_to_memory));
                }
            }


        });
    }

    /**
     * Sample counter used to throttle UI refreshes; it runs from 0 to 400 and wraps.
     */
    private int counter;
    @Override
    public void onOrientation(MotionSample event)
    {
        // Samples are dropped while a mark is open.
        if (DataController.getInstance().isMarkOpen()) {
            return;
        }

        // The point is built from the sample's prev coordinates.
        TracePoint yellow = new TracePoint(event.prevX,event.prevY);
        yellow.color = R.color.heat_blue;
        HoldAnalysisController.getInstance().trace.addPoint(yellow);

        // The vibration view gets every sample at once; only the trace view, score and slider are
        // throttled.
        vibrationView.addSampleAt(yellow, true);
        traceView.model.complete = true;
        // refresh the UI only on every 8th sample
        if (counter % 8 == 0) {
            Activity a = getActivity();

            if (a == null)
                return;

            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    traceView.onTick();
                    scoreLabel.setText(Utilities.oneDecimalFormat.format(HoldAnalysisController.getInstance().trace.getScore()));
                    // Float division avoids truncating to 0, e.g. 2000 points against 4000 hold
                    // steps gives 0.5 * 1000 = 500; SeekBar clamps values above its max.
                    int progress = (int)((float)HoldAnalysisController.getInstance().trace.points.size() / HoldAnalysisController.getInstance().getHoldSteps() * HoldAnalysisController.maxProgress);
                    timeSlider.setProgress(progress);
                }
            });
        }

        counter++;
        // After 400 the counter wraps to 0, so refreshes happen at 400 and again at the very next
        // sample.
        if (counter > 400)
            counter = 0;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_explain:
                showExplanation();
                break;
            case R.id.button_play:
                // Past 90 percent the selection is cleared first, so the next playback starts
                // again from index 0.
                if(HoldAnalysisController.getInstance().isNearlyComplete())
                    seekTo(null, false);

                togglePlayback();

        }
    }
}
