/*
 * Full-screen dialog that shows whichever explanation layout the caller puts in layoutResId, and
 * handles its Done button according to that layout. Every layout needs a button_done view, since
 * onCreateView sets its listener without a null check. A button_cancel is optional and only
 * dismisses the dialog. Host calls go through returnToMain or showErrors(null), and only when the
 * host is a BelmeNixActivity.
 */
package app.belmenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import app.training.AppSettings;

public class BelmenixExplainDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Used when the caller sets no layout, and it must be set before the dialog's view is created.
     */
    public int layoutResId = R.layout.fragment_t_s_explain_sirt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ui = inflater.inflate(layoutResId, container, false);
        ui.findViewById(R.id.button_done).setOnClickListener(this);

        View cancelButton = ui.findViewById(R.id.button_cancel);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        return ui;
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.button_done) {
            onDonePressed();
        } else if(id == R.id.button_cancel) {
            onCancel();
        }
    }

    /**
     * Asks the host to return to its main screen rather than calling nextStep.
     */
    private void proceedToNextStep() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).returnToMain();
        }
    }

    /**
     * Passes null to showErrors instead of a list of messages.
     */
    private void finishWithoutErrors() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).showErrors(null);
        }
    }

    private void onCancel() {
        dismiss();
    }

    /**
     * The layout id decides what Done does: the HDA layout sets the cyronor troubleshooting count
     * and returns to the main screen, the pistol mount layout sets bottom mount, and others finish
     * with no errors.
     */
    private void onDonePressed() {
        if(layoutResId == R.layout.fragment_t_s_explain_h_d_a) {
            BelmeNix.setCyronorTroubleshootingCount(1);
            proceedToNextStep();
            dismiss();
        } else if(layoutResId == R.layout.fragment_t_s_auto_fix_confirmed) {
            finishWithoutErrors();
            dismiss();
        } else if(layoutResId == R.layout.fragment_t_s_pistol_mount_location) {
            // 0 = bottom mount
            AppSettings.getInstance().setMountLocation(0);
            // Only dismisses, so the host is neither advanced nor sent any errors.
            dismiss();
        } else {
            finishWithoutErrors();
            dismiss();
        }
    }
}
