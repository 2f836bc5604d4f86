/*
 * Turns the state of the shared BelmeNix singleton into an on-screen diagnosis and a '#'-prefixed
 * text report, then lets the user send that report, close, or apply an auto-fix. onCreateView does
 * all the building: it fills reportText and reportLog and, for packet type "H" with more than one
 * sample, computes customAlgValues, which decide whether the auto-fix button appears. The button
 * handlers only read these fields, so they rely on onCreateView having run first. Sending goes
 * through a child SendDataFragment, and its onDismiss callback closes the flow.
 */
package app.belmenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.detection.DetectionAlgorithm;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import java.util.ArrayList;

/**
 * Shows belmenix results, builds the text report and log for sending, and offers an auto-fix
 * when a custom lookup table could be built from the samples.
 */
public class ResultsFragment extends Fragment implements View.OnClickListener, SendDataFragment.DismissListener {

	private String logTag = "TSResultsFragment";
	private TextView autoFixButton;
	public String reportText = "";
	public String reportLog = "";
	/**
	 * Filled in onCreateView from buildSegments. It stays empty unless the packet type is H and
	 * there is more than one sample, and the auto-fix button is shown only when it is non-empty.
	 */
	private ArrayList customAlgValues = new ArrayList();

	/**
	 * Packs the report built in onCreateView into a TroubleshootReport and shows it in a dialog on
	 * the child fragment manager. This fragment is the dialog's listener, which is how onDismiss
	 * gets called.
	 */
	private void sendReportData() {
		TroubleshootReport report = new TroubleshootReport();
		report.deviceStatus = reportText;
		report.logData = reportLog;

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		SendDataFragment fragment = new SendDataFragment();
		fragment.request = report;
		fragment.listener = this;
		fragment.show(transaction, "send_data_request");
	}

	/**
	 * Ends the flow by asking the host BelmeNixActivity to show errors with null. It does nothing
	 * when the fragment is detached or hosted by another activity.
	 */
	private void closeBelmeNix() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		if (activity instanceof BelmeNixActivity) {
			((BelmeNixActivity) activity).showErrors(null);
		}
	}

	/**
	 * Submits the report anonymously, then saves customAlgValues as the custom detection algorithm
	 * without waiting for the callbacks, which only log. It then hides the button so it can't be
	 * tapped again on this screen.
	 */
	private void submitAutoFix() {
		TroubleshootReport report = new TroubleshootReport();
		report.anonymous = true;
		report.subjectName = "ShotTrainer Auto-Fix Data";
		report.replyTo = "auto_fix@invalid.email";
		report.deviceStatus = reportText;
		report.logData = reportLog;

		report.submit(getActivity(), new TroubleshootReport.SubmitCallback() {
			@Override
			public void onSuccess() {
				DebugLog.logInfo(logTag, "api success");
			}

			@Override
			public void onFailure(String msg, String details) {
				DebugLog.logInfo(logTag, "api failed");
			}
		});

		// Build csv string for custom algorithm
		StringBuilder sb = new StringBuilder();
		// The unchecked cast relies on buildSegments returning Floats. Any other element type
		// would throw ClassCastException here.
		for (Float value : (ArrayList<Float>) customAlgValues) {
			// A comma and a space go between values, so 1.5 and 2.0 give "1.5, 2.0".
			if (sb.length() > 0) sb.append(", ");
			sb.append(String.valueOf(value));
		}

		// Apply custom algorithm
		DetectionAlgorithm.saveCustomAlgorithm(sb.toString());

		// Show confirmation dialog
		autoFixButton.setVisibility(View.GONE);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		BelmenixExplainDialogFragment fragment = new BelmenixExplainDialogFragment();
		fragment.layoutResId = R.layout.fragment_t_s_auto_fix_confirmed;
		fragment.show(transaction, "explain_auto_fix");
	}

	private void onDoneClicked() {
		closeBelmeNix();
	}

	/**
	 * If a report was sent recently, sending happens only after the user confirms through the
	 * Runnable. Otherwise it happens straight away.
	 */
	private void onReportDataClicked() {
		if (TroubleshootReport.hasRecentSubmission()) {
			TroubleshootReport.confirmResend(getActivity(), new Runnable() {
				@Override
				public void run() {
					sendReportData();
				}
			});
		} else {
			sendReportData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_t_s_results, container, false);

		TextView resultLabel = (TextView) fragmentView.findViewById(R.id.label_result);
		autoFixButton = (TextView) fragmentView.findViewById(R.id.button_auto_fix);
		autoFixButton.setOnClickListener(this);
		autoFixButton.setVisibility(View.GONE);
		fragmentView.findViewById(R.id.button_done).setOnClickListener(this);
		fragmentView.findViewById(R.id.button_report_data).setOnClickListener(this);

		BelmeNix belmeNix = BelmeNix.getInstance();
		StringBuilder sb = new StringBuilder();

		sb.append("\n# Is Sirt or DFM: " + belmeNix.sirtConfirmed);
		// Auto-fix data is built only for packet type H with at least two samples. selectSamples
		// picks the samples listed as assumed shots, and buildSegments turns them into the custom
		// table values.
		if (DetectionAlgorithm.getCurrent().packetType.equals("H") && belmeNix.samples.size() > 1) {
			ArrayList sampleList = belmeNix.selectSamples();
			customAlgValues = belmeNix.buildSegments(sampleList);
			if (!customAlgValues.isEmpty()) autoFixButton.setVisibility(View.VISIBLE);
			sb.append("\n# Assumed Shots: [");
			for(int x = 0; x < sampleList.size(); x++){
				if(x > 0) sb.append(", ");
				// Elements are cast to SpikeData and only their index values are listed, giving
				// for example "[3, 7]".
				sb.append(((SpikeData)(sampleList.get(x))).index);
			}
			sb.append("]");
			sb.append("\n# Auto Custom Alg: [");
			for (int x = 0; x < customAlgValues.size(); x++) {
				if (x > 0) sb.append(", ");
				sb.append(customAlgValues.get(x));
			}
			sb.append("]");
		}

		// The same text is shown on screen and appended to the report.
		String diagnosisText = belmeNix.buildReport(getContext());
		resultLabel.setText(diagnosisText);

		sb.append("\n# Gangsters Failed : " + belmeNix.gangsterStyleCount);
		sb.append("\n# Spikes Failed : " + belmeNix.noShotSpikeCount);
		sb.append("\n# Alg Failed : " + belmeNix.failedNetCount);
		sb.append("\n# Scores Failed : " + belmeNix.failedScoreCount);
		sb.append("\n# Donnas Failed : " + belmeNix.failedDonnaCount);
		sb.append("\n# False Positives : " + belmeNix.falsePositiveCount);
		sb.append("\n# Shots Detected : " + belmeNix.cleanCount);
		sb.append("\n# BLE Connected : " + BluetoothRegulator.getInstance().isConnected());

		// Out-of-date H or E devices get a V2 tag and V1 devices get a V1 tag. Any other device
		// gets its packet type.
		if (MantisDevice.getCurrent().needsUpdate() && MantisDevice.getCurrent().getVersion().equals("H")) {
			sb.append("\n# V2 H");
		} else if (MantisDevice.getCurrent().needsUpdate() && MantisDevice.getCurrent().getVersion().equals("E")) {
			sb.append("\n# V2 E");
		} else if (MantisDevice.getCurrent().isV1()) {
			sb.append("\n# V1");
		} else {
			sb.append("\n# Packet Type: " + MantisDevice.getCurrent().getVersion());
		}

		String reportString = sb.toString();
		// The diagnosis lines are prefixed with '#' to match the rest of the report, so "A\nB" is
		// appended as "\n# A\n#B".
		reportText = reportString + "\n# " + diagnosisText.replaceAll("\n", "\n#");
		// The log is captured once, at view creation, and both send paths reuse this string.
		reportLog = belmeNix.tracker.getLog();

		return fragmentView;
	}

	@Override
	public void onDismiss() {
		closeBelmeNix();
	}

	/**
	 * Routes the three buttons by view id and ignores any other id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_done:
				onDoneClicked();
				break;
			case R.id.button_report_data:
				onReportDataClicked();
				break;
			case R.id.button_auto_fix:
				submitAutoFix();
				break;
		}
	}

}
