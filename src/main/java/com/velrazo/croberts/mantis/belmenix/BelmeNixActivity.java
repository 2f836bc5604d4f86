/*
 * Runs a step-by-step troubleshooting wizard. onCreate builds an ordered queue of step ids from
 * the device model, the app settings and the detection parameters, and showCurrentStep turns the
 * head of that queue into a fragment in view_main. Fragments and callbacks move the wizard on
 * through nextStep, which pops the head. While resumed, the activity listens to the connection
 * controller, calibrator, data controller and simulator, and mostly posts their callbacks to the
 * UI thread to refresh the connected, calibrated and recording labels or to pass shots and marks
 * to the BelmeNix singleton.
 */
package com.velrazo.croberts.mantis.belmenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.training.AppSettings;
import app.training.ConnectionController;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import app.training.Simulator2;
import app.training.Sound;
import app.belmenix.ConfirmDrillFragment;
import app.belmenix.ProblemTypeFragment;
import app.belmenix.ResultsFragment;
import app.belmenix.BelmeNix;
import app.belmenix.BelmenixConfirmSettingsFragment;
import app.belmenix.BelmenixConfirmSirtFragment;
import app.belmenix.BelmenixDetectionModeFragment;
import app.belmenix.BelmenixExplainDialogFragment;
import app.belmenix.BelmenixReadyFragment;
import app.belmenix.WalkthroughFragment;
import app.ui.MessageDialog;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.MainActivity;

import app.util.BuildFlags;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Belmenix wizard screen. pendingSteps is a queue of step ids whose head is the step on
 * screen; nextStep drops the head and shows the new one.
 */
public class BelmeNixActivity extends BaseActivity
        implements ConnectionController.Listener, Calibrator.CalibratorListener, DataController.DataListener, Simulator2.SimulatorListener {

    /**
     * Bound in onCreate and repainted on every resume and on connection, calibration and recording
     * callbacks.
     */
    private TextView connectedLabel;
    private TextView calibrationLabel;
    private TextView recordingLabel;
    private ProgressBar calibrationProgress;

    /**
     * Step ids compared against the queue head in showCurrentStep; any id that matches none of the
     * earlier branches, stepResults included, falls through to the results fragment.
     */
    private final int stepConfirmDrill = 0;
    private final int stepConfirmSettings = 1;
    private final int stepConfirmSirt = 2;
    private final int stepProblemType = 3;
    private final int stepDetectionDelay = 4;
    private final int stepMinScore = 5;
    private final int stepReady = 6;
    private final int stepWalkthrough = 7;
    private final int stepResults = 8;

    /**
     * Raw list of boxed Integer step ids in display order, with index 0 as the step on screen.
     * onCreate fills it and only nextStep shrinks it, so its order is the order the user sees the
     * screens.
     */
    private ArrayList pendingSteps = new ArrayList();

    /**
     * In HDA mode this dialog is shown in place of the ready screen.
     */
    private void showExplainHda() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BelmenixExplainDialogFragment frag = new BelmenixExplainDialogFragment();
        frag.layoutResId = R.layout.fragment_t_s_explain_h_d_a;
        frag.show(ft, "explain_hda");
    }

    /**
     * onResume calls this on every resume when the settings say pistol and not bottom mount, so
     * the dialog can appear again after returning to the screen.
     */
    private void showPistolMountLocation() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BelmenixExplainDialogFragment frag = new BelmenixExplainDialogFragment();
        frag.layoutResId = R.layout.fragment_t_s_pistol_mount_location;
        frag.show(ft, "explain_pistol_mount_location");
    }

    /**
     * The queue must not be empty, because get(0) would throw. A skipped step calls nextStep and
     * returns, which re-enters here with the new head. For example, in HDA mode with the queue
     * settings, sirt, problem type, ready, advancing past settings skips sirt and problem type and
     * lands on ready.
     */
    private void showCurrentStep() {
        int step = (int) pendingSteps.get(0);
        Fragment showFrag;
        if (step == stepConfirmDrill) {
            showFrag = new ConfirmDrillFragment();
        } else if (step == stepConfirmSettings) {
            showFrag = new BelmenixConfirmSettingsFragment();
        } else if (step == stepConfirmSirt) {
            // In HDA mode the SIRT and problem-type screens are dropped without being shown.
            if (BelmeNix.getInstance().hdaMode) {
                nextStep();
                return;
            }
            showFrag = new BelmenixConfirmSirtFragment();
        } else if (step == stepProblemType) {
            if (BelmeNix.getInstance().hdaMode) {
                nextStep();
                return;
            }
            showFrag = new ProblemTypeFragment();
        } else if (step == stepDetectionDelay) {
            showFrag = new BelmenixDetectionModeFragment();
        } else if (step == stepMinScore) {
            // One detection-mode fragment serves both the delay step and the minimum-score step,
            // and this flag switches it to the score variant.
            BelmenixDetectionModeFragment frag = new BelmenixDetectionModeFragment();
            frag.minScoreMode = true;
            showFrag = frag;
        } else if (step == stepReady) {
            // In HDA mode the ready step only opens the explanation dialog. The previous fragment
            // stays in view_main and ready stays at the head of the queue.
            if (BelmeNix.getInstance().hdaMode) {
                showExplainHda();
                return;
            }

            showFrag = new BelmenixReadyFragment();
        } else if (step == stepWalkthrough) {
            showFrag = new WalkthroughFragment();
        } else {
            showFrag = new ResultsFragment();
        }

        // commitAllowingStateLoss lets the step change go through even after the activity state
        // has been saved, for example when the change comes from a callback posted to the UI
        // thread.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.view_main, showFrag)
                .commitAllowingStateLoss();
    }

    /**
     * Calibration shows as good only when the device is both connected and calibrated. Otherwise
     * the label turns red and the bar is reset to 0 and shown, so onProgress can fill it from
     * empty.
     */
    private void updateCalibrationLabel() {
        if (BluetoothRegulator.getInstance().isConnected() && Calibrator.getInstance().isCalibrated()) {
            calibrationLabel.setBackgroundColor(Color.TRANSPARENT);
            calibrationLabel.setText(R.string.calibrated);
            calibrationProgress.setVisibility(View.INVISIBLE);
        } else {
            calibrationLabel.setBackgroundColor(ContextCompat.getColor(this, R.color.mantisRed));
            calibrationLabel.setText(R.string.not_calibrated);
            calibrationProgress.setVisibility(View.VISIBLE);
            calibrationProgress.setProgress(0);
        }
    }

    /**
     * Only setConnectionActive passes true, so only a disconnect reported there changes the
     * wizard. Resume and session updates only repaint the label.
     */
    private void updateConnectionLabel(boolean refreshScreen) {
        if (BluetoothRegulator.getInstance().isConnected()) {
            connectedLabel.setBackgroundColor(Color.TRANSPARENT);
            connectedLabel.setText(R.string.connected);
        } else {
            connectedLabel.setBackgroundColor(ContextCompat.getColor(this, R.color.mantisRed));
            connectedLabel.setText(R.string.disconnected);
            if (refreshScreen) {
                // During the walkthrough a disconnect writes a mark into the tracker and advances
                // the wizard. On the results step nothing more happens. On any earlier step an
                // error dialog appears whose only action is exit.
                int step = (int) pendingSteps.get(0);
                if (step == stepWalkthrough) {
                    BelmeNix.getInstance().tracker.writeDisconnectMark();
                    nextStep();
                } else if (step != stepResults) {
                    ArrayList<String> dcError = new ArrayList();
                    dcError.add(getString(R.string.disconnected));
                    showErrors(dcError);
                }
            }
        }
    }

    private void updateRecordingLabel() {
        if (DataController.getInstance().recording) {
            recordingLabel.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            recordingLabel.setText(R.string.recording);
        } else {
            recordingLabel.setBackgroundColor(Color.TRANSPARENT);
            recordingLabel.setText(R.string.not_recording);
        }
    }

    @Override
    public void onSessionEnded() {
        // These data and calibration callbacks return without effect once the activity is
        // finishing, and otherwise post their work to the UI thread because they may arrive on
        // another thread.
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                refreshRecording();
            }
        });
    }

    @Override
    public void onShotAdded(final Shot shot) {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                handleDetectedShot(shot);
            }
        });
    }

    /**
     * Reached from onRecordingStarted on the UI thread, so BelmeNix listens only while data is
     * being recorded.
     */
    public void onSessionStarted() {
        updateRecordingLabel();
        BelmeNix.getInstance().startListening();
    }

    public void onSessionStopped() {
        updateRecordingLabel();
        BelmeNix.getInstance().stopListening();
    }

    @Override
    public void onShotsCleared() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                onReadyUi();
            }
        });
    }

    /**
     * Called by the simulator when its data ends, and not posted to the UI thread. In data-file
     * mode the queue holds only the ready, walkthrough and results steps, and the wizard advances
     * by one of them.
     */
    @Override
    public void onFinished() {
        DataController.getInstance().stopRecording();
        if (BuildFlags.dataFileMode) {
            nextStep();
        } else {
            DebugLog.logInfo(TAG, "DATA FILE ENDED");
        }
    }

    public void onReadyUi() {
    }

    @Override
    public void onRecordingStarted() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                onSessionStarted();
            }
        });
    }

    @Override
    public void onRecordingStopped() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                onSessionStopped();
            }
        });
    }

    @Override
    public void onCalibrated() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                updateCalibrationLabel();
            }
        });
    }

    @Override
    public void onHardwareCalibrated() {
        DebugLog.logInfo(TAG, "didHardwareCalibrate");
    }

    @Override
    public void setConnectionActive(boolean active) {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                updateConnectionLabel(true);
                updateCalibrationLabel();
                updateRecordingLabel();
            }
        });
    }

    @Override
    public void setActiveSession(Session session) {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                updateConnectionLabel(false);
            }
        });
    }

    public void refreshRecording() {
        updateRecordingLabel();
    }

    /**
     * Simulator close and open marks end and begin an attempt in BelmeNix.
     */
    @Override
    public void onCloseMark() {
        BelmeNix.getInstance().endAttempt();
    }

    @Override
    public void onOpenMark() {
        BelmeNix.getInstance().beginAttempt();
    }

    /**
     * Fills the bar that updateCalibrationLabel reset to 0.
     */
    @Override
    public void onProgress(int number) {
        calibrationProgress.setProgress(number);
    }

    @Override
    public void onReset() {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                calibrationProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The log line reads the current session's shot list, so a session must exist when a shot
     * arrives.
     */
    public void handleDetectedShot(Shot shot) {
        DebugLog.logInfo(TAG, "didDetectShot: " + DataController.getInstance().getSession().getShots().size() + " shots");
        BelmeNix.getInstance().onRoundResult(shot);
    }

    /**
     * Starts MainActivity with a fixed drill id extra and the given flags, without finishing this
     * activity itself.
     */
    public void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("cyronor_drill_id", 34);
        intent.setFlags(268468224);
        startActivity(intent);
    }

    @Override
    public void onShotChanged(Shot shot) {
    }

    /**
     * Joins the messages with a blank line between each, so A and B become A, blank line, B. It
     * shows the result in a dialog whose only button finishes the activity. A null list finishes
     * at once without a dialog, and an empty list shows a dialog with empty text.
     */
    public void showErrors(ArrayList errors) {
        if (errors != null) {
            StringBuilder flat = new StringBuilder();
            Iterator iterator = errors.iterator();

            while (iterator.hasNext()) {
                String error = (String) iterator.next();
                if (flat.length() > 0) {
                    flat.append("\n\n");
                }

                flat.append(error);
            }

            MessageDialog.show2(getLayoutInflater(), this, getString(R.string.error), flat.toString(), (String) null, getString(R.string.exit), (Runnable) null, new Runnable() {
                public void run() {
                    finish();
                }
            });
        } else {
            this.finish();
        }

    }

    /**
     * Drops the current step and shows the next one. It must not run while results is the only
     * step left, or showCurrentStep would read an empty queue.
     */
    public void nextStep() {
        this.pendingSteps.remove(0);
        this.showCurrentStep();
    }

    private String TAG = "BelmeNixActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drill's sounds and the detection controller are set up before BelmeNix is reset and
        // the queue is built.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_trouble_shooter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Sound sound = Sound.init(this);
        Drill drill = Drill.forDevice();
        drill.playSounds(sound);
        DataController.getInstance().setDetectionController(drill);
        // Reset before the steps are built so the wizard starts from a fresh BelmeNix state.
        BelmeNix.resetInstance();
        this.connectedLabel = (TextView) this.findViewById(R.id.label_connected);
        this.calibrationLabel = (TextView) this.findViewById(R.id.label_calibration);
        this.recordingLabel = (TextView) this.findViewById(R.id.label_recording);
        this.calibrationProgress = (ProgressBar) this.findViewById(R.id.progress_calibration);
        // Build the list of troubleshooting steps for the current device and settings
        this.pendingSteps.clear();
        // Data-file mode skips every confirmation step, and desktop-class devices get at most the
        // drill confirmation. For example, a rifle on a non-desktop device with detection delay
        // 0.5 and minScore 0 gets settings, problem type and detection delay, then the three
        // closing steps, plus drill confirmation when that applies.
        if (!BuildFlags.dataFileMode) {
            if (MantisDevice.getCurrent().hasExtendedFeatures() && !MantisDevice.getCurrent().isBbx()) {
                this.pendingSteps.add(stepConfirmDrill);
            }

            if (!MantisDevice.getCurrent().isDesktopClass()) {
                this.pendingSteps.add(stepConfirmSettings);
                if (!AppSettings.getInstance().isRifle() && !MantisDevice.getCurrent().isV1()) {
                    this.pendingSteps.add(stepConfirmSirt);
                }

                this.pendingSteps.add(stepProblemType);
                DetectionAlgorithm detection = DetectionAlgorithm.getCurrent();
                if (detection.detectionDelay > 0.0F) {
                    this.pendingSteps.add(stepDetectionDelay);
                }

                if (detection.minScore > 0) {
                    this.pendingSteps.add(stepMinScore);
                }
            }
        }

        // These three steps always close the queue, so it is not empty when onResume first shows a
        // step.
        this.pendingSteps.add(stepReady);
        this.pendingSteps.add(stepWalkthrough);
        this.pendingSteps.add(stepResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the simulator, connection, calibrator and data listeners that onResume set. Any
     * recording still running is stopped and its session ended, so no session outlives the visible
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        Simulator2.getInstance().listener = null;
        if (DataController.getInstance().recording) {
            DataController.getInstance().stopRecording();
            DataController.getInstance().endSession();
        }

        BelmeNix.getInstance().activityVisible = false;
        ConnectionController.getInstance().removeListener(this);
        Calibrator.getInstance().setListener((Calibrator.CalibratorListener) null);
        DataController.getInstance().listeners.remove(this);
    }

    /**
     * Listeners are added again on each resume, and the labels are repainted without letting a
     * disconnect change the step. The head step is shown again, so returning to the screen resumes
     * the wizard where it was instead of restarting it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Simulator2.getInstance().listener = this;
        BelmeNix.getInstance().activityVisible = true;
        ConnectionController.getInstance().addListener(this);
        Calibrator.getInstance().setListener(this);
        DataController.getInstance().listeners.add(this);
        this.updateConnectionLabel(false);
        this.updateCalibrationLabel();
        this.updateRecordingLabel();
        if (!AppSettings.getInstance().isBottomMount() && AppSettings.getInstance().isPistol()) {
            this.showPistolMountLocation();
        }

        this.showCurrentStep();
    }
}
