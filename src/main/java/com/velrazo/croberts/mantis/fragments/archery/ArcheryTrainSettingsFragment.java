/*
 * Drives the training session screen: start, stop, reset and resume buttons, notes, and bow-type
 * and handedness toggles. updateControls hides every control, then shows one group chosen from
 * connection state, shot count (limit 36), the recording flag and whether a session can be
 * resumed. Connection callbacks, data callbacks, onResume and the resume button all feed that
 * choice. The fragment is registered with ConnectionController from onCreate to onDestroy and with
 * DataController's listeners from onResume to onPause. Button handlers forward to the
 * DataController and ConnectionController singletons, and a stopped, unlocked recording with
 * DebugRecorder enabled opens a send-data dialog.
 */
package com.velrazo.croberts.mantis.fragments.archery;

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

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.NotesActivity;
import com.velrazo.croberts.mantis.fragments.ConnectFragment;

import archery2.ArcheryController;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.DebugRecorder;
import app.core.DataController;
import app.training.ConnectionController;
import app.training.Drill;
import app.training.Session;
import app.training.AppSettings;
import app.training.Shot;
import app.belmenix.SendDataFragment;
import app.belmenix.TroubleshootReport;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.ThemeViews;

public class ArcheryTrainSettingsFragment extends Fragment implements DataController.DataListener, View.OnClickListener, ConnectionController.Listener {
	private String TAG = "ArcheryTrainSettingsFragment";
	private View startView;
	private View notesView;
	private ImageView notesButton;
	private View stopButton;
	private View resetButton;
	private View resumeButton;
	private View startButton;
	private TextView titleView;
	private TextView descriptionView;
	private View faderView;
	private View drillDescriptionView;
	private TextView bowLabel;
	private TextView handLabel;
	private ImageView bowImageView;
	private ImageView handImageView;
	private View loadingView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the addListener in onCreate. If it were skipped, the singleton would keep calling
		// back into a fragment that is gone.
		ConnectionController.getInstance().removeListener(this);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		ConnectionController.getInstance().addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.fragment_archery_train_settings, viewGroup, false);

		loadingView = view.findViewById(R.id.view_loading);

		// Toggles
		bowImageView = view.findViewById(R.id.image_bow);
		handImageView = view.findViewById(R.id.image_hand);
		bowLabel = view.findViewById(R.id.label_bow);
		handLabel = view.findViewById(R.id.label_hand);
		drillDescriptionView = view.findViewById(R.id.drill_description);

		faderView = view.findViewById(R.id.fader);
		// The gray fader is drawn at 75% opacity. onResume shows it only when nothing is recording
		// and the session has no shots.
		faderView.setBackgroundColor(ThemeViews.getThemeGray());
		faderView.setAlpha(0.75f);

		titleView = view.findViewById(R.id.title);
		descriptionView = view.findViewById(R.id.description);

		// buildSteps runs on each view creation, before updateTitles in onResume reads the same
		// drill's title and description.
		Drill detectionController = DataController.getInstance().getDetectionController();
		detectionController.buildSteps();

		// Controls
		notesView = view.findViewById(R.id.view_button_notes);
		startView = view.findViewById(R.id.start_view);
		notesButton = view.findViewById(R.id.button_notes);
		stopButton = view.findViewById(R.id.stopBtn);
		resetButton = view.findViewById(R.id.resetBtn);
		startButton = view.findViewById(R.id.startBtn);
		resumeButton = view.findViewById(R.id.button_resume);

		// Only the light theme tints the notes icon, turning it black.
		if (AppSettings.getInstance().isLightTheme()) {
			ThemeViews.tintImage(notesButton, Color.BLACK);
		}

		ThemeViews.setThemedResource(startView, R.drawable.start_gradient_light);
		ThemeViews.setThemedResource(view.findViewById(R.id.stopBtnImage), R.drawable.stop_shadow_light);
		ThemeViews.setThemedResource(view.findViewById(R.id.resetBtnImage), R.drawable.reset_shadow_light);
		ThemeViews.setThemedResource(view.findViewById(R.id.startBtnImage), R.drawable.start_green_light);

		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		notesView.setOnClickListener(this);
		resumeButton.setOnClickListener(this);
		view.findViewById(R.id.toggle_bow).setOnClickListener(this);
		view.findViewById(R.id.toggle_hand).setOnClickListener(this);

		return view;
	}

	@Override
	public void setConnectionActive(boolean b) {
		if (!b) {
			ArcheryController.getInstance().refreshSession();
		}
		updateControls(b, "didDisconnect " + b);
	}

	/**
	 * Connected: 36 or more shots shows reset, 0 shots shows awaiting, recording shows stop, and
	 * anything else shows resume. Disconnected: a resumable session shows resume, then recording
	 * shows stop, more than 0 shots shows reset, and none shows awaiting. For example, connected
	 * with 12 shots and not recording shows resume. The reason string is only logged.
	 */
	protected void updateControls(final boolean connected, String reason) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideAllControls();
				if (connected) {
					int shotCount = DataController.getInstance().getSession().getShots().size();
					if (shotCount >= 36) {
						showResetControls("setDataButtons Reconnected but at the limit");
					} else if (shotCount == 0) {
						showAwaitingControls("setDataButtons Reconnected to a session with no shots");
					} else if (DataController.getInstance().recording) {
						showRecordingControls("setDataButtons Reconnected but not at the limit");
					} else {
						showResumeControls("setDataButtons Reconnect not yet recording");
					}
				} else {
					if (ConnectionController.getInstance().hasSessionToResume()) {
						showResumeControls("setDataButtons Show Reconnect");
					} else {
						if (DataController.getInstance().recording) {
							showRecordingControls("setDataButtons Recording");
						} else if (DataController.getInstance().session.getShotCount() > 0) {
							showResetControls("setDataButtons Viewing");
						} else {
							showAwaitingControls("setDataButtons Awaiting start");
						}
					}
				}
			}
		});
	}

	private void showAwaitingControls(String source) {
		DebugLog.logInfo(TAG, source);
		// Views are null before onCreateView runs, so each show and hide method checks them.
		if (startView != null) {
			startView.setVisibility(View.VISIBLE);
		}
		if (faderView != null) {
			faderView.setVisibility(View.VISIBLE);
		}
		if (drillDescriptionView != null) {
			drillDescriptionView.setVisibility(View.VISIBLE);
		}
	}

	private void showResetControls(String source) {
		DebugLog.logInfo(TAG, source);
		if (notesView != null) {
			notesView.setVisibility(View.VISIBLE);
		}
		if (resetButton != null) {
			resetButton.setVisibility(View.VISIBLE);
		}
	}

	private void showResumeControls(String source) {
		DebugLog.logInfo(TAG, source);
		if (resumeButton != null) {
			resumeButton.setVisibility(View.VISIBLE);
		}
		if (notesView != null) {
			notesView.setVisibility(View.VISIBLE);
		}
	}

	private void hideAllControls() {
		if (stopButton != null) {
			stopButton.setVisibility(View.GONE);
		}
		if (resetButton != null) {
			resetButton.setVisibility(View.GONE);
		}
		if (resumeButton != null) {
			resumeButton.setVisibility(View.GONE);
		}
		if (notesView != null) {
			notesView.setVisibility(View.GONE);
		}
		if (startView != null) {
			startView.setVisibility(View.GONE);
		}
		if (faderView != null) {
			faderView.setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE keeps the description's space in the layout while it is
		// hidden.
		if (drillDescriptionView != null) {
			drillDescriptionView.setVisibility(View.INVISIBLE);
		}
	}

	private void showRecordingControls(String source) {
		DebugLog.logInfo(TAG, source);
		if (notesView != null) {
			notesView.setVisibility(View.VISIBLE);
		}
		if (stopButton != null) {
			stopButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setActiveSession(Session session) {
		updateControls(session != null, "didConnect " + (session != null));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the listener here pairs with the add in onResume. The fragment only receives data
		// events between onResume and onPause.
		DataController.getInstance().listeners.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DataController.getInstance().listeners.add(this);
		updateTitles();
		updateBowAndHand();
		// The first layout is always computed as disconnected. A later setActiveSession or
		// setConnectionActive callback corrects it.
		updateControls(false, "onResume");
		// The fader shows only when nothing is recording and the session has no shots.
		if (!DataController.getInstance().recording && DataController.getInstance().session.getShots().size() <= 0) {
			faderView.setVisibility(View.VISIBLE);
		} else {
			faderView.setVisibility(View.GONE);
		}
	}

	private void updateBowAndHand() {
		// A gun type of 4 shows recurve, and any other value shows compound.
		if (AppSettings.getInstance().getGunType() == 4) {
			bowLabel.setText(R.string.recurve);
			bowImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recurve));
		} else {
			bowLabel.setText(R.string.compound);
			bowImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.compound));
		}
		if (AppSettings.getInstance().isRightHanded()) {
			handLabel.setText(R.string.right);
			handImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hand_right_1));
		} else {
			handLabel.setText(R.string.left);
			handImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hand_left_1));
		}
	}

	private void updateTitles() {
		Drill controller = DataController.getInstance().getDetectionController();
		titleView.setText(controller.getTitle());
		descriptionView.setText(controller.getDescription());
	}

	@Override
	public void onRecordingStarted() {
		DebugLog.logInfo(TAG, "didStartRecording");
		updateControls(false, "startPressed");
	}

	@Override
	public void onRecordingStopped() {
		DebugLog.logInfo(TAG, "didStopRecording");
		// The send-data dialog opens only for an unlocked session with DebugRecorder enabled.
		if (!DataController.getInstance().getSession().locked && DebugRecorder.enabled) {
			sendDataRequest();
		}
		updateControls(false, "stopPressed");
	}

	@Override
	public void onShotAdded(Shot shot) {

	}

	@Override
	public void onShotsCleared() {

	}

	@Override
	public void onShotChanged(Shot shot) {

	}

	@Override
	public void onSessionEnded() {
		updateControls(false, "cleanPressed");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stopBtn:
				onStopPressed();
				break;
			case R.id.startBtn:
				onStartPressed();
				break;
			case R.id.button_resume:
				onResumePressed();
				break;
			case R.id.resetBtn:
				onResetPressed();
				break;
			case R.id.toggle_bow:
				toggleBowType();
				break;
			case R.id.toggle_hand:
				toggleHandedness();
				break;
			case R.id.view_button_notes:
				openNotes();
				break;
		}
	}

	/**
	 * 4 becomes 5, and any other value becomes 4.
	 */
	public void toggleBowType() {
		if (AppSettings.getInstance().getGunType() == 4) {
			AppSettings.getInstance().setGunType(5);
		} else {
			AppSettings.getInstance().setGunType(4);
		}
		updateBowAndHand();
	}

	public void toggleHandedness() {
		AppSettings.getInstance().setRightHanded(!AppSettings.getInstance().isRightHanded());
		updateBowAndHand();
	}

	public void openNotes() {
		startActivity(new Intent(getActivity(), NotesActivity.class));
	}

	/**
	 * Clears the connection session before ending the data session.
	 */
	public void onResetPressed() {
		ConnectionController.getInstance().setSession(null);
		DataController.getInstance().endSession();
	}

	/**
	 * Connected but uncalibrated does nothing. Connected and calibrated clears the resumable
	 * session and shows reset at 36 or more ends, or stop below that, without starting a recording
	 * here. When not connected it flags a pending connect, stops any running recording and
	 * reconnects.
	 */
	public void onResumePressed() {
		if (BluetoothRegulator.getInstance().isConnected() && !Calibrator.getInstance().isCalibrated()) {
			return;
		} else if (BluetoothRegulator.getInstance().isConnected()) {
			ConnectionController.getInstance().setSession(null);
			hideAllControls();
			if (ArcheryController.getInstance().getEndCount() >= 36) {
				showResetControls("onResumePressed");
			} else {
				showRecordingControls("onResumePressed");
			}
		} else {
			ConnectFragment.connectPending = true;
			if (DataController.getInstance().recording) {
				DataController.getInstance().stopRecording();
			}
			ConnectionController.getInstance().reconnect();
		}
	}

	public void onStartPressed() {
		// The drill loads the current session before start is called. When there is no connection
		// and the build is not offline, it reconnects instead of starting.
		DataController.getInstance().getDetectionController().loadSession(DataController.getInstance().session);
		if (BuildFlags.offlineMode || BluetoothRegulator.getInstance().isConnected()) {
			DataController.getInstance().start();
		} else {
			ConnectionController.getInstance().reconnect();
		}
	}

	public void onStopPressed() {
		// Stops the recording before clearing the connection session.
		DataController.getInstance().stopRecording();
		ConnectionController.getInstance().setSession(null);
	}

	/**
	 * Builds a status text from the drill name and shot count, attaches the DebugRecorder log and
	 * shows the dialog as a child fragment. Opt-out is offered only for an unlocked session.
	 */
	private void sendDataRequest() {
		String deviceStatus = "\n# Drill: " + DataController.getInstance().session.drillName;
		deviceStatus += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();

		TroubleshootReport troubleshootReport = new TroubleshootReport();
		troubleshootReport.logData = DebugRecorder.getInstance().getLog();
		troubleshootReport.deviceStatus = deviceStatus;

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		SendDataFragment sendDataFragment = new SendDataFragment();
		sendDataFragment.request = troubleshootReport;
		sendDataFragment.showOptOut = !DataController.getInstance().session.locked;
		sendDataFragment.show(fragmentTransaction, "send_data_request");
	}
}
