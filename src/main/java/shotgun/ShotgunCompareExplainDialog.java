/*
 * Shows a one-time explanation dialog for the compare view and reports back when its done button
 * is pressed. shouldShow reads a stored flag that defaults to true. Pressing done stores false, so
 * the dialog keeps being offered until it has been closed that way once. The listener may be null.
 */
package shotgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.PrefsStore;

public class ShotgunCompareExplainDialog {

    private String TAG = "ShotgunExplainTrace";
    private AlertDialog dialog;

    private DoneListener listener;

    public interface DoneListener {
        void onDone();
    }

    public ShotgunCompareExplainDialog(DoneListener listener) {
        this.listener = listener;
    }

    private void onDone() {
        DebugLog.logInfo(this.TAG, "DONE PRESSED");
        PrefsStore.putBoolean2("SHOTGUN_EXPLAIN_COMPARE", false);

        // The dialog field is only assigned in show, and onDone is only reached from the button
        // wired there, so the field is set by this point.
        this.dialog.dismiss();
        if (this.listener != null) {
            this.listener.onDone();
        }
    }

    public static boolean shouldShow() {
        return PrefsStore.getBoolean("SHOTGUN_EXPLAIN_COMPARE", true);
    }

    public void show(Activity context) {
        // Nothing is built for an activity that is finishing.
        if (context.isFinishing()) {
            DebugLog.logInfo(this.TAG, "IS FINISHING");
            return;
        }

        DebugLog.logInfo(this.TAG, "SHOWING");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_shotgun_explain_compare, null);

        // Builder.show creates and displays the dialog in one step and returns it, so onDone can
        // dismiss it later.
        this.dialog = builder
                .setView(dialogView)
                .show();

        View doneButton = dialogView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });

    }
}
