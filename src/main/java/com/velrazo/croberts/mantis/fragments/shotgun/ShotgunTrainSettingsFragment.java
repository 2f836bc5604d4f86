/*
 * Shows the settings and start controls for a shotgun training drill and keeps them in step with
 * the shared DataController singleton. While resumed, the fragment is a DataController listener,
 * so recording and session events move the start, stop, reset, notes and send-data buttons between
 * idle, recording and finished states. Clicks change ShotgunSettings (handicap, station) or the
 * selected DetectionAlgorithm (ammunition), or ask DataController to start, stop or end the
 * session. onCreateView must run before onResume, because it builds the detection controller's
 * steps and finds every view that updateHeader and refreshViews write to.
 */
package com.velrazo.croberts.mantis.fragments.shotgun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.DebugRecorder;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunSettings;
import app.training.AppSettings;
import app.training.ConnectionController;
import app.training.Shot;
import app.training.ShotgunTrainingMode;
import app.belmenix.SendDataFragment;
import app.belmenix.TroubleshootReport;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.NotesActivity;

public class ShotgunTrainSettingsFragment extends Fragment implements DataController.DataListener, View.OnClickListener {
    /**
     * Tag passed to DebugLog for each message this fragment logs.
     */
    private String LOG_TAG = "ShotgunTrainSettingsFragment";
    /**
     * Header block, visible only when the training mode has traceEnabled; otherwise it is
     * INVISIBLE, so it keeps its layout space.
     */
    private View quickSettingsView;
    private TextView stationLabel;
    private TextView ammunitionLabel;
    private ImageView ammunitionIcon;
    private TextView handicapDecreaseButton;
    private TextView handicapLabel;
    private TextView handicapIncreaseButton;
    private View handicapView;
    /**
     * Set to INVISIBLE when a drill is started and not shown again by this fragment.
     */
    private View drillDescriptionView;
    /**
     * Overlay in the theme gray at 75% alpha, visible only while idle with no recorded shots.
     */
    private View fader;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Container for the start control, visible only in the idle state.
     */
    private View startView;
    private View stopButton;
    private View resetButton;
    private View startButton;
    private ImageView notesButton;

    /**
     * Every visibility change this fragment makes to this button sets it to GONE.
     */
    private TextView sendDataButton;

    @Override
    public void onSessionEnded() {
        // getActivity() is null once the fragment is detached, and the callback then does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the view changes on the main thread, whichever thread delivered the
        // callback.
        activity.runOnUiThread(() -> {
            if (startView != null) startView.setVisibility(View.VISIBLE);
            if (resetButton != null) resetButton.setVisibility(View.GONE);
            if (stopButton != null) stopButton.setVisibility(View.GONE);
            if (notesButton != null) notesButton.setVisibility(View.GONE);
            hideSendDataButton();
        });
    }

    /**
     * Per-shot callbacks need no work here; the buttons follow only recording and session events.
     */
    @Override
    public void onShotAdded(Shot shot) {

    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public void onShotsCleared() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shotgun_train_settings, container, false);
        quickSettingsView = view.findViewById(R.id.view_quick_settings);
        ammunitionIcon = view.findViewById(R.id.ammunition);
        handicapView = view.findViewById(R.id.view_handicap);
        handicapDecreaseButton = view.findViewById(R.id.button_handicap_decrease);
        handicapLabel = view.findViewById(R.id.label_handicap);
        handicapIncreaseButton = view.findViewById(R.id.button_handicap_increase);
        handicapDecreaseButton.setOnClickListener(this);
        handicapIncreaseButton.setOnClickListener(this);

        drillDescriptionView = view.findViewById(R.id.drill_description);
        fader = view.findViewById(R.id.fader);
        fader.setBackgroundColor(ThemeViews.getThemeGray());
        fader.setAlpha(0.75f);

        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);

        // The steps are built here, before the header reads the detection controller in onResume.
        DataController.getInstance().getDetectionController().buildSteps();

        stationLabel = view.findViewById(R.id.t_station);
        ammunitionLabel = view.findViewById(R.id.t_ammunition);

        startView = view.findViewById(R.id.start_view);
        ThemeViews.setThemedResource(startView, R.drawable.start_gradient_light);
        notesButton = view.findViewById(R.id.button_notes);
        if (AppSettings.getInstance().isLightTheme()) {
            // The notes icon is tinted black only under the light theme; otherwise it keeps its
            // drawable's colour.
            ThemeViews.tintImage(notesButton, Color.BLACK);
        }
        stopButton = view.findViewById(R.id.stopBtn);
        ThemeViews.setThemedResource(view.findViewById(R.id.stopBtnImage), R.drawable.stop_shadow_light);
        resetButton = view.findViewById(R.id.resetBtn);
        ThemeViews.setThemedResource(view.findViewById(R.id.resetBtnImage), R.drawable.reset_shadow_light);
        startButton = view.findViewById(R.id.startBtn);
        ThemeViews.setThemedResource(view.findViewById(R.id.startBtnImage), R.drawable.start_green_light);


        sendDataButton = view.findViewById(R.id.button_send_data);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        sendDataButton.setOnClickListener(this);
        view.findViewById(R.id.toggle_ammunition).setOnClickListener(this);
        view.findViewById(R.id.toggle_station).setOnClickListener(this);

        // Picks one of three button states by the same rule as refreshViews: recording shows STOP,
        // stopped with at least one shot shows RESET, and anything else shows the start control.
        if (DataController.getInstance().recording) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE); // Show STOP
            resetButton.setVisibility(View.GONE);  // Hide RESET
        } else if (DataController.getInstance().session.getShotCount() > 0) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);   // Hide STOP
            resetButton.setVisibility(View.VISIBLE); // Show RESET
        } else {
            startView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume; without it the singleton would keep a reference to the
        // paused fragment and keep calling it.
        DataController.getInstance().listeners.remove(this);
    }

    /**
     * Registers for DataController callbacks only while resumed and is removed again in onPause, so no
     * callback reaches a fragment that is not showing. Header and views are refreshed here because
     * settings may have changed while the fragment was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataController.getInstance().listeners.add(this);

        updateHeader();
        refreshViews();

        // The fader shows only when idle with an empty shot list; an active recording or any
        // recorded shot leaves the controls unobscured.
        if (!DataController.getInstance().recording && DataController.getInstance().session.getShots().size() <= 0) {
            fader.setVisibility(View.VISIBLE);
        } else {
            fader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecordingStopped() {
        // Three outcomes: with a local start and DebugRecorder enabled, the send-data dialog opens
        // and then the finished-state buttons are shown; otherwise, with no shots, onSessionEnded
        // returns the buttons to idle and nothing else runs; otherwise the finished-state buttons
        // are shown.
        if (!DataController.getInstance().getDetectionController().remoteStart && DebugRecorder.enabled) {
            sendDrillData();
        } else if (DataController.getInstance().session.getShots().size() == 0) {
            onSessionEnded();
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Finished state: RESET and notes visible, STOP hidden, send-data hidden.
        if (resetButton != null) resetButton.setVisibility(View.VISIBLE);
        if (notesButton != null) notesButton.setVisibility(View.VISIBLE);
        if (stopButton != null) stopButton.setVisibility(View.GONE);
        hideSendDataButton();
    }

    @Override
    public void onRecordingStarted() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }


        // Unlike onSessionEnded, these views are set without null checks, so this relies on
        // onCreateView having run, which holds because the listener is only added in onResume.
        startView.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE); // Show STOP
        notesButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);  // Hide RESET
        sendDataButton.setVisibility(View.GONE);
    }

    private void hideSendDataButton() {
        // Null only before onCreateView has found the view; that case is logged and ignored.
        if (sendDataButton == null) {
            DebugLog.logInfo(LOG_TAG, "sendData is null!");
            return;
        }
        sendDataButton.setVisibility(View.GONE);
    }

    private void adjustHandicap(int direction) {
        int handicap = ShotgunSettings.getInstance().getHandicap();
        // Moves one step and wraps within 16..27. Example: 27 with +1 gives 28, which becomes 16;
        // 16 with -1 gives 15, which becomes 27. A stored value outside the range lands on an end,
        // e.g. 10 + 1 = 11 becomes 27.
        int nextHandicap = handicap + direction;

        // Wrap around within the 16..27 range
        if (nextHandicap > 27) {
            nextHandicap = 16;
        } else if (nextHandicap < 16) {
            nextHandicap = 27;
        }

        // Saved before the view update, so updateHandicapView reads back the new value.
        ShotgunSettings.getInstance().setHandicap(nextHandicap);
        updateHandicapView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.stopBtn) {
            stopDrill();
        } else if (id == R.id.startBtn) {
            startDrill();
        } else if (id == R.id.resetBtn) {
            resetSession();
        } else if (id == R.id.button_handicap_decrease) {
            adjustHandicap(-1);
        } else if (id == R.id.button_handicap_increase) {
            adjustHandicap(1);
        } else if (id == R.id.toggle_station) {
            toggleStation();
        } else if (id == R.id.toggle_ammunition) {
            toggleAmmunition();
        } else if (id == R.id.button_notes) {
            openNotes();
        } else if (id == R.id.button_send_data) {
            sendReport();
        }
    }

    private void toggleAmmunition() {
        // Rule: a preset live algorithm switches to fire type 2; a preset non-live one tries
        // restoreLastUsed and falls back to fire type 1 when that returns false; a non-preset
        // algorithm always goes to fire type 1.
        DetectionAlgorithm last = DetectionAlgorithm.getCurrent();
        if (last.preset) {
            if (last.isLive()) {
                DetectionManager.getInstance().selectByFireType(2);
            } else {
                if (!DetectionManager.getInstance().restoreLastUsed()) {
                    DetectionManager.getInstance().selectByFireType(1);
                }
            }
        } else {
            DetectionManager.getInstance().selectByFireType(1);
        }

        // Refreshes so the ammunition icon and label follow the newly selected algorithm.
        refreshViews();
    }

    private void openNotes() {
        Intent intent = new Intent(getActivity(), NotesActivity.class);
        startActivity(intent);
    }

    private void resetSession() {
        DataController.getInstance().endSession();
    }

    private void sendReport() {
        // Building the report pulls in the full DebugRecorder log, so OutOfMemoryError is caught
        // and shown as a toast rather than ending the app.
        try {
            String status = "\n# Drill: " + DataController.getInstance().session.drillName;
            status += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();

            TroubleshootReport report = new TroubleshootReport();
            report.logData = DebugRecorder.getInstance().getLog();
            report.deviceStatus = status;

            // SendDataFragment is shown as a dialog through the child fragment manager under the
            // tag send_data_request.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            SendDataFragment fragment = new SendDataFragment();
            fragment.request = report;
            fragment.show(ft, "send_data_request");
        } catch (OutOfMemoryError e) {
            DebugLog.logInfo(LOG_TAG, "OUT OF MEMORY");
            Utilities.showToast(getString(R.string.failed_due_to_memory));
        }
    }

    private void startDrill() {
        // Without a Bluetooth connection the start is refused and the connect prompt shown, unless
        // BuildFlags.bypassConnection is set.
        if (!BluetoothRegulator.getInstance().isConnected() && !BuildFlags.bypassConnection) {
            ConnectionController.getInstance().showConnectPrompt();
            return;
        }

        // startDrill does not touch the buttons; onRecordingStarted switches them to the recording
        // state.
        fader.setVisibility(View.GONE);
        drillDescriptionView.setVisibility(View.INVISIBLE);

        DataController.getInstance().start();
    }

    private void toggleStation() {
        String[] targetOptions = ShotgunController.getInstance().getSettings().getTargetOptions();
        int position = ShotgunSettings.getInstance().getPosition();
        // Cycles through 1..targetOptions.length. Example with 4 options: 4 becomes 5, which is
        // past 4, so it wraps to 1; an unset 0 becomes 1.
        int next = position + 1;
        if (next > targetOptions.length) next = 1;
        ShotgunSettings.getInstance().setPosition(next);
        refreshViews();
    }

    private void stopDrill() {
        DataController.getInstance().stopRecording();
    }

    private void sendDrillData() {
        // Builds the same status text, report and dialog as sendReport; reached from
        // onRecordingStopped when DebugRecorder is enabled and the start was not remote.
        String status = "\n# Drill: " + DataController.getInstance().session.drillName;
        status += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();

        TroubleshootReport report = new TroubleshootReport();
        report.logData = DebugRecorder.getInstance().getLog();
        report.deviceStatus = status;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        SendDataFragment fragment = new SendDataFragment();
        fragment.request = report;
        fragment.show(ft, "send_data_request");
    }

    private void updateHeader() {
        // Expects the detection controller to be a ShotgunTrainingMode; any other type makes this
        // cast throw ClassCastException.
        ShotgunTrainingMode mode =
                (ShotgunTrainingMode) DataController.getInstance().getDetectionController();

        if (mode.traceEnabled) {
            quickSettingsView.setVisibility(View.VISIBLE);
        } else {
            quickSettingsView.setVisibility(View.INVISIBLE);
        }

        // Both branches set the same title and description; only the non-remote branch updates the
        // handicap control, so with remoteStart it keeps whatever visibility it had before.
        if (mode.remoteStart) {
            DebugLog.logInfo(LOG_TAG, "IS DEBUG " + mode.getTitle() + " " + mode.getDescription());
            titleView.setText(mode.getTitle());
            descriptionView.setText(mode.getDescription());
        } else {
            DebugLog.logInfo(LOG_TAG, "IS NORMAL");
            titleView.setText(mode.getTitle());
            descriptionView.setText(mode.getDescription());

            updateHandicapView();
        }
    }

    private void updateHandicapView() {
        // The control is shown only when the current shotgun settings use handicap, and the label
        // shows the stored value.
        if (ShotgunController.getInstance().getSettings().isHandicap()) {
            handicapView.setVisibility(View.VISIBLE);
            handicapLabel.setText(ShotgunSettings.getInstance().getHandicap() + "");
        } else {
            handicapView.setVisibility(View.GONE);
        }
    }

    private void refreshViews() {
        DetectionAlgorithm last = DetectionAlgorithm.getCurrent();
        // The icon follows the algorithm: live, dry, or none when it is neither, while the label
        // always comes from the algorithm's label field.
        if (last.isLive()) {
            ammunitionIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bullet_live));
        } else if (last.isDry()) {
            ammunitionIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bullet_dry));
        } else {
            ammunitionIcon.setImageDrawable(null);
        }
        ammunitionLabel.setText(last.label);

        int position = ShotgunSettings.getInstance().getPosition();
        // A position of zero or below means no station is chosen and is shown as two dashes.
        if (position <= 0) {
            stationLabel.setText("--");
        } else {
            stationLabel.setText(position + "");
        }

        // The send-data button is set to GONE on every refresh, whatever the recording state.
        hideSendDataButton();

        // Same three-state rule as onCreateView, applied again on each resume and after each
        // toggle so the buttons match state that changed while the fragment was hidden.
        if (DataController.getInstance().recording) {

            // Active Recording State
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);

        } else if (DataController.getInstance().session.getShotCount() > 0) {
            // Drill Finished State (Reset Only)
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            // Idle State
            startView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }


    }
}
