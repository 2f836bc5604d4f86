/*
 * Shows a popup that collects a player name and a subtitle, then hands them, with the public
 * session field, to a LeaderboardSubmitter. The session field is read when submit is pressed, so
 * it must be set by then. On success the dialog is dismissed on the UI thread if the activity is
 * still alive. On failure a toast shows the message, or a fallback text, and the dialog stays open
 * for another try. Cancel dismisses the dialog under the same activity check.
 */
package com.velrazo.croberts.mantis.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velrazo.croberts.mantis.R;

import app.training.LeaderboardSubmitter;
import app.training.Session;

import app.util.DebugLog;
import app.util.Utilities;

public class LeaderboardDialog {
    private String tag = "LeaderboardView";

    private EditText nameInput;
    private EditText subtitleInput;

    public Session session;

    public LeaderboardDialog() {
    }

    public void show(Activity activity) {
        // Returns before building anything when the activity is finishing, because its window is
        // going away and a dialog cannot be attached to it.
        if (activity.isFinishing()) {
            DebugLog.logInfo(tag, "IS FINISHING");
            return;
        }

        DebugLog.logInfo(tag, "SHOWING");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // The layout is inflated with no parent because the AlertDialog supplies the container, so
        // layout params on the XML root are not applied.
        View dialogView = inflater.inflate(R.layout.view_leaderboard_popup, null);
        // show() displays the dialog at once and returns it; the listeners below capture this
        // reference to dismiss it later.
        final AlertDialog dialog = dialogBuilder.setView(dialogView).show();

        // The inputs are kept in fields so the submit listener reads their text when pressed, not
        // when the dialog was shown.
        nameInput = dialogView.findViewById(R.id.input_name);
        subtitleInput = dialogView.findViewById(R.id.input_subtitle);

        dialogView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new submitter is created on every press, so repeated presses start separate
                // submissions.
                LeaderboardSubmitter leaderboardSubmitter = new LeaderboardSubmitter();

                leaderboardSubmitter.playerName = nameInput.getText().toString();
                leaderboardSubmitter.entryTitle = subtitleInput.getText().toString();

                leaderboardSubmitter.session = session;

                leaderboardSubmitter.submit(new LeaderboardSubmitter.SubmitCallback() {
                    @Override
                    public void onSuccess() {
                        DebugLog.logInfo(tag, "DONE PRESSED");
                        // Dismissal goes through runOnUiThread so it runs on the main thread
                        // whichever thread delivers the callback, and it is skipped if the
                        // activity has started finishing.
                        if(activity != null && !activity.isFinishing())
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                    }

                    @Override
                    public void onFailure(final String message) {
                        // Failure does not dismiss the dialog; a null or empty message falls back
                        // to a fixed toast text.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(message != null && !message.isEmpty()) {
                                    Utilities.showToast(message);
                                } else {
                                    Utilities.showToast("Empty Error");
                                }
                            }
                        });
                    }
                });


            }
        });

        dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logInfo(tag, "CANCEL PRESSED");
                // Cancel uses the same finishing check as a successful submit before dismissing.
                if(activity != null && !activity.isFinishing())
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
            }
        });

    }
}
