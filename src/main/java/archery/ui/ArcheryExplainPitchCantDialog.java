/*
 * Shows the pitch and cant explanation image in a dialog, choosing between two drawables by the
 * public mode field. The done button clears a preference flag so that shouldShowExplain reports
 * false from then on. Set mode before calling show, because it is read only while the dialog is
 * built.
 */
package archery.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import app.util.PrefsStore;

public class ArcheryExplainPitchCantDialog {

    public String mode = "ALL";
    private String tag = "ArcheryExplainPitchCant";

    /**
     * Defaults to true when the flag was never stored, so the explanation keeps appearing until
     * done is first pressed.
     */
    public static boolean shouldShowExplain() {
        return PrefsStore.getBoolean("ARCHERY_EXPLAIN_PITCHCANT2", true);
    }

    public void show(Activity fromActivity) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fromActivity);
        LayoutInflater inflater = fromActivity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.view_archery_explain_spider, null);

        dialogBuilder.setView(dialogLayout);
        final AlertDialog dialog = dialogBuilder.show();

        ImageView explainImage = (ImageView) dialogLayout.findViewById(R.id.view_explain);

        // Any mode other than "LIST", including the default "ALL", gets the all-shots image.
        if (mode.equals("LIST")) {
            explainImage.setImageDrawable(ContextCompat.getDrawable(fromActivity, R.drawable.archery_explain_pitch));
        } else {
            explainImage.setImageDrawable(ContextCompat.getDrawable(fromActivity, R.drawable.archery_explain_pitch_all));
        }

        View doneButton = dialogLayout.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same key that shouldShowExplain reads.
                PrefsStore.putBoolean2("ARCHERY_EXPLAIN_PITCHCANT2", false);
                dialog.dismiss();
                dialog.hide();
            }
        });
    }
}
