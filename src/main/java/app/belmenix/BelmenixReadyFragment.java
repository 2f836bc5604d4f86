/*
 * Runs the last checks before starting data collection when Start is tapped: low volume, then
 * Bluetooth connection, then calibration. The first failing check shows a dialog or reports an
 * error to the host and stops, so one tap surfaces at most one problem. The low volume warning is
 * shown once per fragment instance, so a later tap goes past it even if the volume is still low.
 * When all checks pass, DataController starts and the host moves on.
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

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.core.DataController;
import app.training.Sound;
import app.ui.MessageDialog;

import java.util.ArrayList;

public class BelmenixReadyFragment extends Fragment implements View.OnClickListener {

    private String tag = "TSReadyFragment";
    /**
     * Set when the low volume dialog appears and never reset, so later taps skip the volume check.
     */
    private boolean volumeWarningShown = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ui = inflater.inflate(R.layout.fragment_t_s_ready, container, false);
        ui.findViewById(R.id.button_start).setOnClickListener(this);
        return ui;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.button_start) {
            checkReadiness();
        }
    }

    private void reportErrors(ArrayList<String> errors) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).showErrors(errors);
        }
    }

    private void checkReadiness() {
        if (!volumeWarningShown && Sound.isVolumeLow(requireContext())) {
            volumeWarningShown = true;

            MessageDialog.show2(getLayoutInflater(), getActivity(), getString(R.string.low_volume),
                    getString(R.string.ts_low_volume), null,
                    getString(R.string.okay), null, null);
            return;
        }

        // A disconnect goes to the host's error list, while a missing calibration below shows a
        // dialog and stays on this step.
        if (!BluetoothRegulator.getInstance().isConnected()) {
            ArrayList<String> errors = new ArrayList<>();
            errors.add(getString(R.string.disconnected));
            reportErrors(errors);
            return;
        }

        if (!Calibrator.getInstance().isCalibrated()) {
            MessageDialog.show2(
                    getLayoutInflater(),
                    getActivity(),
                    getString(R.string.not_calibrated),
                    getString(R.string.calibrate_command),
                    null,
                    getString(R.string.okay),
                    null,
                    null);
            return;
        }

        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        // Data collection starts only when the host is the belmenix activity, and it starts
        // just before that activity moves on.
        if(activity instanceof BelmeNixActivity) {
            DataController.getInstance().start();
            ((BelmeNixActivity) activity).nextStep();
        }
    }
}
