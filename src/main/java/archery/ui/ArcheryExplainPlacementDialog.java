/*
 * Displays the placement explanation layout in a dialog. Pressing done stores false under the
 * placement preference key, dismisses the dialog and calls the optional DoneListener. show must
 * run before done can be pressed, since it assigns the dialog field used there.
 */
package archery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.PrefsStore;

public class ArcheryExplainPlacementDialog {

    private String tag = "ArcheryExplainPlacement";
    private AlertDialog dialog;
    private DoneListener listener;

    public ArcheryExplainPlacementDialog(DoneListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Persists the flag before dismissing and notifying; a null listener is simply skipped.
     */
    private void onDonePressed() {
        DebugLog.logInfo(tag, "DONE PRESSED");
        PrefsStore.putBoolean2("ARCHERY_EXPLAIN_PLACEMENT", false);
        dialog.dismiss();
        if (listener != null) listener.onDone();
    }

    public void show(Activity fromActivity) {
        // Skips showing for a finishing activity, leaving dialog null and the flag untouched.
        if (fromActivity.isFinishing()) {
            DebugLog.logInfo(tag, "IS FINISHING");
            return;
        }

        DebugLog.logInfo(tag, "SHOWING");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fromActivity);
        LayoutInflater inflater = fromActivity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.view_archery_explain_placement, null);

        dialogBuilder.setView(dialogLayout);
        // Keeps the shown dialog so the done handler can dismiss it later.
        dialog = dialogBuilder.show();

        View doneButton = dialogLayout.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
    }

    public interface DoneListener {
        void onDone();
    }
}
