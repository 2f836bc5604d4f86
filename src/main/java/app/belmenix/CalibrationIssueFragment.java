/*
 * Shows why calibration failed and lets the user send a troubleshooting report. onCreateView picks
 * one of three cases (disconnected, firmware failure or software failure) and builds both the
 * on-screen text and a status string kept in reportData. The report button runs confirmAndSend,
 * which may ask for confirmation before sendReport opens a SendDataFragment carrying that status
 * and the calibrator log. When that child dialog dismisses, it calls onDismiss here, which closes
 * this dialog too.
 */
package app.belmenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.MantisDevice;
import app.ui.MessageDialog;

public class CalibrationIssueFragment extends DialogFragment implements View.OnClickListener, SendDataFragment.DismissListener {
  /**
   * Filled by onCreateView and passed to the report as its deviceStatus.
   */
  public String reportData = "";
  /**
   * Set only in the firmware branch of onCreateView; it makes confirmAndSend ask before sending.
   */
  private boolean firmwareFailed = false;

  private void sendReport() {
    final TroubleshootReport report = new TroubleshootReport();
    report.deviceStatus = reportData;
    report.logData = Calibrator.getInstance().getLogText();

    // An empty calibrator log changes the subject, so a report without log data is marked by its
    // subject alone.
    if(report.logData.isEmpty()) {
      report.subjectName = "MantisX Calibration Data EMPTY";
    } else {
      report.subjectName = "MantisX Calibration Data";
    }

    // The child fragment manager nests the send dialog inside this one, and setting listener to
    // this makes its dismissal close this dialog as well.
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    SendDataFragment sendFragment = new SendDataFragment();
    sendFragment.request = report;
    sendFragment.listener = this;
    sendFragment.show(transaction, "send_data_request");
  }

  private void close() {
    dismiss();
  }

  private void confirmAndSend() {
    FragmentActivity context = getActivity();
    if(context == null) {
      return;
    }
    // A submission in the last 30 minutes takes precedence: the resend prompt is shown and the
    // firmware prompt is skipped even when firmwareFailed is set.
    if(TroubleshootReport.hasRecentSubmission()) {
      TroubleshootReport.confirmResend(context, new Runnable() {
        @Override
        public void run() {
          sendReport();
        }
      });
    } else if(firmwareFailed) {
      String header = "";
      String message = context.getString(R.string.question_restart);
      String cancelText = context.getString(R.string.cancel);
      String primaryText = context.getString(R.string.send_anyway);
      Runnable secondaryText = null;

      // Asks whether to send anyway; sendReport runs only from the Runnable handed to show2.
      MessageDialog.show2(context.getLayoutInflater(),
          context,
          header,
          message,
          cancelText,
          primaryText,
          secondaryText,
          new Runnable() {
            public void run() {
              sendReport();
            }
          });
    } else {
      sendReport();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_calibration_issue, container, false);

    TextView resultLabel = (TextView) view.findViewById(R.id.label_result);

    view.findViewById(R.id.button_done).setOnClickListener(this);
    view.findViewById(R.id.button_report_data).setOnClickListener(this);

    StringBuilder statusBuilder = new StringBuilder();
    StringBuilder messageBuilder = new StringBuilder();

    messageBuilder.append(getString(R.string.calibration_troubleshoot_explanation));
    messageBuilder.append("\n\n");

    // The disconnected case replaces the builder, which drops the general explanation appended
    // above; the other two cases keep it.
    if (!BluetoothRegulator.getInstance().isConnected()) {
      messageBuilder = new StringBuilder();
      messageBuilder.append(getString(R.string.calibration_troubleshoot_not_connected));

      statusBuilder.append("\n# CALIBRATION Disconnected");
    } else if (!BluetoothRegulator.getInstance().isHardwareCalibrated() && MantisDevice.getCurrent().needsUpdate()) {
      messageBuilder.append(getString(R.string.calibration_troubleshoot_firmware));

      statusBuilder.append("\n# CALIBRATION Firmware Failed");
      firmwareFailed = true;
    } else {
      messageBuilder.append(getString(R.string.calibration_troubleshoot_software));

      // Only V1 devices get the reset instructions, while the status line still records V1 or V2
      // for the report.
      if (MantisDevice.getCurrent().isV1()) {
        messageBuilder.append("\n\n");
        messageBuilder.append(getString(R.string.calibration_troubleshoot_reset_v1));

        statusBuilder.append("\n# CALIBRATION Software Failed V1");
      } else {
        statusBuilder.append("\n# CALIBRATION Software Failed V2");
      }
    }

    messageBuilder.append("\n\n");
    messageBuilder.append(getString(R.string.calibration_troubleshoot_report_data));

    resultLabel.setText(messageBuilder.toString());

    reportData = statusBuilder.toString();

    return view;
  }

  @Override
  public void onDismiss() {
    dismiss();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_done:
        close();
        break;
      case R.id.button_report_data:
        confirmAndSend();
        break;
    }
  }

}
