/*
 * Shows the shot currently selected in the shared ShotgunController as a trace and a velocity
 * chart, with a seek bar that scrubs through the motion samples of that shot's pair. While
 * resumed, the fragment registers itself as the controller's chart and status listener, so
 * controller callbacks such as onScore, onStatus and onSetChanged drive the views; onPause clears
 * both fields again. Every refresh goes through updateUi, which posts to the UI thread, stops
 * playback and sets the play, delete and problems controls from the shot and from the pair
 * returned by findCurrentSet. The help and problems dialogs are held in fields so only one of each
 * opens, and their done callbacks null those fields so the dialog can open again.
 */
package app.shotgun;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;
import app.training.Session;
import app.training.Shot;
import app.ui.MessageDialog;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunTraceView;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunVelocityChartView;
import shotgun.ShotgunExplainTraceDialog;
import shotgun.ShotgunProblemsExplainDialog;
import app.util.DebugLog;

public class ShotgunHeatFragment extends ShotgunBaseFragment implements View.OnClickListener,
        ShotgunProblemsExplainDialog.ProblemsDoneListener, ShotgunExplainTraceDialog.DoneListener,
        ShotgunController.ThresholdListener, ShotgunController.StatusListener {

    private ShotgunTraceView traceView;
    private ShotgunVelocityChartView velocityChart;
    private SeekBar timerSeekBar;
    private View deleteButton;
    private ImageView playButton;
    private View problemsButton;
    private TextView problemsLabel;
    private TextView movementStatusLabel;

    private String logTag = "ShotgunHeatFragment";

    /**
     * Non-null while the help dialog is open; showHelp and onRecordingStarted check it so a second
     * copy is not stacked on top.
     */
    private ShotgunExplainTraceDialog helpDialog;
    private ShotgunProblemsExplainDialog problemsDialog;

    @Override
    public void onSessionEnded() {
        // A null shot makes updateUi hide the play, delete and problems controls, while the trace
        // and chart still follow whatever pair findCurrentSet returns.
        onSetChanged(null, true);
    }

    @Override
    public void onShotAdded(Shot shot) {
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_shotgun_heat, container, false);

        velocityChart = (ShotgunVelocityChartView) layout.findViewById(R.id.chart);
        traceView = (ShotgunTraceView) layout.findViewById(R.id.trace);
        timerSeekBar = (SeekBar) layout.findViewById(R.id.timer);

        playButton = (ImageView) layout.findViewById(R.id.button_play);
        deleteButton = layout.findViewById(R.id.button_delete);
        problemsButton = layout.findViewById(R.id.button_problems);
        problemsLabel = (TextView) layout.findViewById(R.id.label_problems);
        movementStatusLabel = (TextView) layout.findViewById(R.id.label_movement_status);

        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        problemsButton.setOnClickListener(this);

        velocityChart.locked = true;

        // fromUser is not checked, so the setProgress calls in updateUi and onScore also forward
        // their value to setScore, not just drags by the user.
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ShotgunController.getInstance().setScore(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        View help = layout.findViewById(R.id.button_help);
        help.setOnClickListener(this);

        return layout;
    }

    /**
     * Callers need not be on the UI thread because the work is posted through runOnUiThread; with
     * no attached activity the update is dropped.
     */
    private void updateUi(final ShotgunShot currentShot, final ShotgunShotPair pair) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playback of the previous pair is stopped and its pan or zoom is reset before new
                // content is shown, so an animation does not carry over onto a different pair.
                traceView.stopPolling();
                traceView.resetTransform();

                if (currentShot == null) {
                    playButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    problemsLabel.setText("");
                    problemsButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    updateDeleteVisibility();

                    String problemText = currentShot.describeProblems();

                    problemsLabel.setText(problemText);

                    // describeProblems must return a non-null string, since isEmpty is called on
                    // it directly; an empty string hides the button that opens the problems
                    // dialog.
                    if (problemText.isEmpty()) {
                        problemsButton.setVisibility(View.GONE);
                    } else {
                        problemsButton.setVisibility(View.VISIBLE);
                    }
                }

                if (pair == null) {
                    traceView.onCleared();
                    velocityChart.onCleared();

                    timerSeekBar.setEnabled(false);
                } else {
                    traceView.setShotgunPair(pair);

                    velocityChart.setShotgunPair(pair);

                    timerSeekBar.setEnabled(true);
                    // Order matters: setProgress(0) fires the listener, which calls setScore(0),
                    // and the following setScore(null) then overrides it. The max is set last, so
                    // a pair with 120 motions gives a seek range of 0 to 120.
                    timerSeekBar.setProgress(0);

                    ShotgunController.getInstance().setScore(null);

                    timerSeekBar.setMax(traceView.currentPair.motions.size());
                }
            }
        });
    }

    private void showHelp() {
        if (getActivity() == null) {
            return;
        }

        if (helpDialog == null) {
            helpDialog = new ShotgunExplainTraceDialog(this);

            helpDialog.show(getActivity());
        }
    }

    /**
     * The problems shown are loaded from the controller's currentMotion at the moment the dialog
     * opens.
     */
    private void showProblems() {
        if (problemsDialog == null) {
            problemsDialog = new ShotgunProblemsExplainDialog(this);

            problemsDialog.loadProblems(ShotgunController.getInstance().currentMotion, getContext());

            problemsDialog.show(getActivity());
        }
    }

    private void updateDeleteVisibility() {
        Session session = ShotgunController.getInstance().session;
        if (session == null) {
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            // Deleting is only offered for a session owned by the current user; without a session
            // the button stays hidden.
            deleteButton.setVisibility(session.isOwnedByCurrentUser() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void togglePlayback() {
        // The trace view's own polling flag is the play state, so one button both starts and
        // pauses playback.
        if (traceView.polling) {
            traceView.stopPolling();
        } else {
            traceView.startPolling();
        }
    }

    private void confirmDeleteShot() {
        // The first runnable, which does nothing, and the second, which removes the controller's
        // current motion, follow the order of the NO and YES labels.
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.report_not_shot), null,
                getString(R.string.NO), getString(R.string.YES), new Runnable() {
                    @Override
                    public void run() {

                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ShotgunController.getInstance().removeMotion(ShotgunController.getInstance().currentMotion);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_help:
                showHelp();
                break;
            case R.id.button_play:
                togglePlayback();
                break;
            case R.id.button_delete:
                confirmDeleteShot();
                break;
            case R.id.button_problems:
                showProblems();
                break;
        }
    }

    @Override
    public void onRecordingStarted() {
        super.onRecordingStarted();

        // The help opens on its own at recording start only if it is not already showing and
        // ShotgunExplainTraceDialog.shouldShow allows it.
        if (helpDialog == null) {
            if (ShotgunExplainTraceDialog.shouldShow()) {
                showHelp();
            }
        }
    }

    @Override
    public void onRecordingStopped() {
        super.onRecordingStopped();

        final Activity activity = getActivity();

        // The label update is skipped when the activity is gone or finishing, because posting to
        // it would be pointless.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                movementStatusLabel.setText("");
            }
        });
    }

    @Override
    public void onHelpDone() {
        helpDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is stopped and the controller hooks are cleared so callbacks do not reach this
        // fragment's views while it is paused.
        traceView.stopPolling();

        ShotgunController.getInstance().statusListener = null;
        ShotgunController.getInstance().chart = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        ShotgunController.getInstance().chart = this;
        ShotgunController.getInstance().statusListener = this;

        // On resume the screen is rebuilt from the controller's current motion, because changes
        // made while paused were not delivered here.
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    @Override
    public void onDone() {
        problemsDialog = null;
    }

    @Override
    public void onShotsCleared() {
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    @Override
    public void onScore(Integer score) {
        // A null score rewinds to the start and stops playback; a value scrubs the trace and chart
        // to that sample index without stopping playback.
        if (score == null) {
            timerSeekBar.setProgress(0);

            traceView.stopPolling();
            traceView.onTick();
            velocityChart.onTick();
        } else {
            traceView.resetTransform();

            timerSeekBar.setProgress(score);

            traceView.onTick();
            velocityChart.onTick();
        }
    }

    @Override
    public void onSetChanged(final ShotgunShot currentShot, boolean reload) {
        updateUi(currentShot, ShotgunController.getInstance().findCurrentSet());
    }

    @Override
    public void onStatus(final String status) {
        // The text is compared before any posting, so repeated identical statuses cause no UI work
        // or log line.
        if (movementStatusLabel.getText().toString().equals(status)) {
            return;
        }

        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.logInfo(logTag, "STATUS: " + status);
                movementStatusLabel.setText(status);
            }
        });
    }
}
