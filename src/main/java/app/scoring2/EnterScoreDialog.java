/*
 * Shows an Android alert dialog where the user types a score and passes the parsed number to a
 * ScoreListener. show inflates the layout, keeps the dialog and its input field in fields, and
 * wires the done button to submitScore. submitScore reads that stored field, so show must run
 * before any submission. Non-numeric input keeps the dialog open and shows a toast.
 */
package app.scoring2;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.Utilities;

public class EnterScoreDialog {
    private String tag = "EnterScoreView";
    private ScoreListener listener;
    private AlertDialog dialog;
    private EditText scoreInput;

    public EnterScoreDialog(ScoreListener listener) {
        this.listener = listener;
    }

    public interface ScoreListener {
        public void onScoreEntered(double score);
    }

    public void show(Activity activity) {
        // A finishing activity gets no dialog, and dialog and scoreInput keep whatever they held
        // before.
        if (activity.isFinishing()) {
            DebugLog.logInfo(tag, "IS FINISHING");
            return;
        }
        DebugLog.logInfo(tag, "SHOWING");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View enterScoreView = activity.getLayoutInflater().inflate(R.layout.view_enter_score, null);

        // The dialog is shown before the field is looked up. Both come from the same inflated
        // view, so the order does not matter for the lookup.
        dialog = builder.setView(enterScoreView).show();
        scoreInput = enterScoreView.findViewById(R.id.input_score);
        scoreInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is only logged here; the value is read again on submit.
                String value = s.toString();
                DebugLog.logInfo(tag, value);
            }
        });

        enterScoreView.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitScore();
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Parses the field with Double.valueOf, so "12.5" gives 12.5, and "abc" or an empty field
     * throws and leaves score null.
     */
    private void submitScore() {
        Double score = null;
        try {
            score = Double.valueOf(scoreInput.getText().toString());
        } catch (Exception ex) {
            DebugLog.logInfo(tag, "Score is not numeric");
        }

        if (score == null) {
            Utilities.showToast("Score is not numeric");
        } else {
            DebugLog.logInfo(tag, "DONE PRESSED");
            // dismiss() releases this dialog's window, and the next show call builds and shows
            // a new one over this field.
            dialog.dismiss();
            // The listener runs after the dialog is dismissed, and a null listener just drops the
            // score.
            if (listener != null) {
                listener.onScoreEntered(score);
            }
        }
    }
}
