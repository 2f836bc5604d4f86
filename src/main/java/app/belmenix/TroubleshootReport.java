/*
 * Holds one troubleshooting report and sends it, either as a JSON request to report-data/ or
 * through an e-mail helper. submit assembles a short body from notes, reply-to, the device report
 * and deviceStatus, then a larger log body that adds logData, the shot pipe log and a settings
 * report. Static helpers keep the last-submission time and an emailed flag in preferences, which
 * callers use to warn before a resend within 30 minutes.
 */
package app.belmenix;

import android.app.Activity;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.bluetooth.ShotDataPipe;
import app.training.Account;
import app.training.AppSettings;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.Date;

import org.json.JSONObject;

public class TroubleshootReport {

  private String tag = "Troubleshoot";

  public String replyTo;
  public String deviceStatus;
  public String userNotes;

  public String logData;

  public String sendTo = null;
  /**
   * When true, submit leaves the notes and reply-to lines out of the body, but the JSON email
   * field is still sent.
   */
  public boolean anonymous = false;

  public String subjectName = "MantisX Log Data";

  public interface SubmitCallback {
    public void onSuccess();
    public void onFailure(String text, String text2);
  }

  public static void confirmResend(Activity context, Runnable resendTrigger) {
    String header = "";
    String message = context.getString(R.string.dont_send_multiple_ts_reports);
    String cancelText = context.getString(R.string.okay);
    String primaryText = context.getString(R.string.send_anyway);
    Runnable secondaryText = null;

    MessageDialog.show2(context.getLayoutInflater(),
        context,
        header,
        message,
        cancelText,
        primaryText,
        secondaryText,
        resendTrigger);
  }

  /**
   * The window is 30*60*1000 = 1,800,000 ms: a report sent at 10:00 is still recent at 10:29 and
   * no longer at 10:30. With no stored time the default of 0 makes this false.
   */
  public static boolean hasRecentSubmission() {
    long lastSentTime = PrefsStore.getLong("belmenix_last_submitted", 0);

    long nowMillis = new Date().getTime();

    return lastSentTime + (30*60*1000) > nowMillis;
  }

  public static boolean hasEmailedBefore() {
    return PrefsStore.getBoolean("has_emailed_data_before", false);
  }

  /**
   * Passing false clears the flag but leaves the last-submitted time unchanged.
   */
  public static void markEmailed(boolean isEmailed) {
    PrefsStore.putBoolean2("has_emailed_data_before", isEmailed);
    if (isEmailed) {
      PrefsStore.putLong2("belmenix_last_submitted", new Date().getTime());
    }
  }

  public void sendEmail(Activity context, final String subject, final String message,  SubmitCallback submitCallback) {
    // Without storage permission it requests it and reports failure right away, so the user has to
    // retry after granting it.
    if(Utilities.needsStoragePermission(context)) {
      Utilities.requestStoragePermission(context);
      if (submitCallback != null) {
        submitCallback.onFailure(null, null);
      }
      return;
    }

    boolean success = Utilities.sendEmail(context, subject, message, "log_data");
    if (success) {
      if (submitCallback != null) {
        submitCallback.onSuccess();
      }
    } else if (submitCallback != null) {
      submitCallback.onFailure(null, null);
    }

  }

  public void submit(Activity context, final SubmitCallback callback) {
    final StringBuilder body = new StringBuilder();

    if(!anonymous) {
      if (userNotes != null && !userNotes.isEmpty()) {
        // Each line of the notes is prefixed with "# ", so two note lines become two commented
        // lines followed by a blank line.
        body.append("# " + userNotes.replace("\n", "\n# ") + "\n\n");
      }
      body.append("# Reply to: " + replyTo);
    }

    if(hasEmailedBefore()) {
      body.append("\n# Has Emailed Previously");
    }

    // body is the short summary; logBody below repeats it and adds the logs and the settings.
    body.append("\n" + AppSettings.getInstance().buildDeviceReport());
    body.append("\n" + deviceStatus);

    final StringBuilder logBody = new StringBuilder();
    logBody.append(body + "\n\n");
    logBody.append(logData);
    logBody.append("\n\nEND LOG");
    logBody.append("\n\n#------------------\n\n");
    logBody.append(ShotDataPipe.getInstance().getLog());
    logBody.append("\n\n#---------\n\n#");
    logBody.append(AppSettings.getInstance().buildSettingsReport());

    // this one account sends its report by e-mail instead of the API
    if(Account.getCurrent().getUserPk() == 39157) {
      sendEmail(context, body.toString(), logData.toString(), callback);
      return;
    }

    JSONObject popt = new JSONObject();

    try {
      popt.put("email", replyTo);
      popt.put("message", body.toString());
      popt.put("data", logBody.toString());
      popt.put("subject_name", subjectName);

      if (sendTo != null) {
        popt.put("send_to", sendTo);
      }
    } catch(Exception e) {
      // A JSON error is only logged, and the request is still sent with whatever fields were set.
      DebugLog.logError(tag, "" + e, e);
    }

    ApiClient api = new ApiClient();

    api.callback = new ApiCallback.ResponseListener() {
      @Override
      public void onResponse(JSONObject data) {
        // A missing or false success field counts as failure, and the callback gets both bodies so
        // the caller can retry by e-mail.
        if (data.optBoolean("success")) {

          if (callback != null) {
            callback.onSuccess();
          }
        } else {
          if (callback != null) {
            callback.onFailure(body.toString(), logBody.toString());
          }
        }
      }
    };

    api.request("report-data/", popt);
  }

}
