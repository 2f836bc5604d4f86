/*
 * Asks whether the user shoots with a SIRT or DFM and checks the answer against the current
 * detection algorithm, where id 27 marks SIRT/DFM mode. A No while in that mode reports a mismatch
 * to the host. A Yes records the confirmation on BelmeNix and, outside that mode, opens an
 * explanation dialog instead of moving on. Answers that match the mode call the host's nextStep,
 * and host calls happen only when the host is a BelmeNixActivity.
 */
package app.belmenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import app.detection.DetectionAlgorithm;

import java.util.ArrayList;

public class BelmenixConfirmSirtFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ui = inflater.inflate(R.layout.fragment_trouble_shooter_confirm_sirt, container, false);
        ui.findViewById(R.id.button_no).setOnClickListener(this);
        ui.findViewById(R.id.button_yes).setOnClickListener(this);

        return ui;
    }

    /**
     * Clicks on any view other than the two buttons are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_no) {
            onNoSirt();
        } else if (id == R.id.button_yes) {
            onYesSirt();
        }
    }

    /**
     * Builds a one-message list, and only when the host is able to show it.
     */
    private void reportSirtMismatch() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof BelmeNixActivity) {
            ArrayList<String> errorReport = new ArrayList<>();
            errorReport.add("You have selected that you are not shooting with a SIRT or DFM, but your settings have SIRT/DFM detection mode enabled. You can fix this in the settings tab under \"Shot Detection Mode.\"");
            ((BelmeNixActivity) activity).showErrors(errorReport);
        }
    }

    private void proceed() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).nextStep();
        }
    }

    private void onNoSirt() {
        // 27 is the SIRT/DFM detection mode
        if(DetectionAlgorithm.getCurrent().algorithmId == 27) {
            reportSirtMismatch();
        } else {
            proceed();
        }
    }

    private void onYesSirt() {
        // Set before the mode check, so a Yes is recorded even when the dialog opens instead of
        // the step advancing.
        BelmeNix.getInstance().sirtConfirmed = true;

        // If not in SIRT/DFM mode, explain how to switch to it
        if(DetectionAlgorithm.getCurrent().algorithmId != 27) {
            // The layout is put on the dialog's field before show, because its onCreateView
            // inflates layoutResId.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            BelmenixExplainDialogFragment explainSirtModeDialog = new BelmenixExplainDialogFragment();
            explainSirtModeDialog.layoutResId = R.layout.fragment_t_s_explain_sirt;
            explainSirtModeDialog.show(transaction, "explain_sirt");
        } else {
            proceed();
        }
    }
}
