/*
 * Collects a reply-to address and notes, then submits the TroubleshootReport held in request, and
 * falls back to e-mail when the API response does not report success. The creator must set
 * request, showOptOut and listener before the dialog is shown; onResume dismisses it when request
 * is null. Results arrive through SubmitCallback and are moved to the UI thread before they touch
 * views. The cancel, opt-out and result paths all end in notifyAndDismiss, which tells the
 * listener once and then dismisses.
 */
package app.belmenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.PrimaryButton;

import app.bluetooth.DebugRecorder;
import app.training.Account;
import app.ui.MessageDialog;
import app.util.FeatureUnlocks;
import app.util.PrefsStore;
import app.util.Utilities;

public class SendDataFragment extends DialogFragment implements View.OnClickListener {
  public interface DismissListener {
    public void onDismiss();
  }

  private String tag = "SendDataFragment";

  /**
   * Called at most once, because notifyAndDismiss clears it after the first call.
   */
  public DismissListener listener = null;

  private View optOutButton;
  private TextView emailInput;
  private TextView notesInput;
  private View loadingView;

  public PrimaryButton submitButton;

  /**
   * Read only in onCreateView, so it must be set before the view is created.
   */
  public boolean showOptOut = false;

  public TroubleshootReport request;

  /**
   * Fallback path: it receives the body and full log from a failed API submission and sends them
   * by e-mail. Success ends in showSubmitResult(false), which skips the success dialog, while
   * failure leaves this dialog open and shows a toast.
   */
  private void submitReport(final String message, final String text2) {
    request.sendEmail(getActivity(), message, text2, new TroubleshootReport.SubmitCallback() {
      @Override
      public void onSuccess() {
        final Activity activity = getActivity();
        // A detached fragment has no activity, so the result is dropped and nothing is shown.
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              showSubmitResult(false);
            }
          });
        }
      }

      @Override
      public void onFailure(String text, String text2) {
        final Activity activity = getActivity();

        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              Toast.makeText(getContext(), "Unable to submit report", Toast.LENGTH_LONG).show();
            }
          });
        }
      }
    });
  }

  private void onCancel() {
    notifyAndDismiss();
  }

  private void notifyAndDismiss() {
    if (listener != null) {
      listener.onDismiss();
    }

    listener = null;

    dismiss();
  }

  private void optOut() {
    // Turns off data recording in the recorder and on the current account, and removes the data
    // unlock code before closing.
    DebugRecorder.setSendDataEnabled(false);
    Account.getCurrent().debugRecord = false;
    DebugRecorder.enabled = false;

    FeatureUnlocks.removeUnlockCode("data");

    notifyAndDismiss();
  }

  private void submitForm() {
    String email = emailInput.getText().toString();

    // An invalid address stops here with a toast, and nothing is saved or sent.
    if (!Utilities.isValidEmail(email)) {
      Toast.makeText(getContext(), getString(R.string.troubleshoot_no_email_alert), Toast.LENGTH_SHORT).show();
      return;
    }

    // The address is stored even if submission later fails, and onCreateView prefills it next
    // time.
    PrefsStore.putString2("last_user_email", email);

    loadingView.setVisibility(View.VISIBLE);

    request.replyTo = emailInput.getText().toString();
    request.userNotes = notesInput.getText().toString();

    request.submit(getActivity(), new TroubleshootReport.SubmitCallback() {
      @Override
      public void onSuccess() {
        final Activity activity = getActivity();
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              showSubmitResult(true);
            }
          });
        }
      }

      @Override
      public void onFailure(String message, String text2) {
        final Activity activity = getActivity();

        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              // Hides the spinner, then retries the same content by e-mail.
              loadingView.setVisibility(View.GONE);
              submitReport(message, text2);
            }
          });
        }
      }
    });
  }

  private void showSubmitResult(boolean success) {
    loadingView.setVisibility(View.GONE);

    // Both outcomes count as emailed, which starts the 30-minute resend window checked by
    // TroubleshootReport.hasRecentSubmission.
    TroubleshootReport.markEmailed(true);

    // Only an API success shows the confirmation dialog; its OK action closes this dialog.
    if (success) {
      MessageDialog.show2(getLayoutInflater(),
          getContext(),
          null,
          getString(R.string.email_sent_successfully),
          null,
          getString(R.string.okay),
          null,
          new Runnable() {
            public void run() {
              notifyAndDismiss();
            }
          });
    } else {
      notifyAndDismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_send_data, container, false);

    optOutButton = view.findViewById(R.id.button_opt_out);
    emailInput = (TextView) view.findViewById(R.id.input_email);
    notesInput = (TextView) view.findViewById(R.id.input_notes);
    loadingView = view.findViewById(R.id.view_loading);
    loadingView.setVisibility(View.GONE);
    submitButton = (PrimaryButton) view.findViewById(R.id.button_submit);

    if (showOptOut) {
      optOutButton.setVisibility(View.VISIBLE);
    } else {
      optOutButton.setVisibility(View.GONE);
    }

    view.findViewById(R.id.button_cancel).setOnClickListener(this);
    submitButton.setOnClickListener(this);

    optOutButton.setOnClickListener(this);

    String lastEmail = PrefsStore.getString("last_user_email", "");
    emailInput.setText(lastEmail);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Guards against being shown without a report, since submitForm and submitReport use request
    // without checking it.
    if (request == null) {
      Utilities.showToast("Missing Send Data Request");
      dismiss();
    }
  }

  @Override
  public int getTheme() {
    return R.style.FullScreenDialog;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_cancel:
        onCancel();
        break;
      case R.id.button_submit:
        submitForm();
        break;
      case R.id.button_opt_out:
        optOut();
        break;
    }
  }

}
