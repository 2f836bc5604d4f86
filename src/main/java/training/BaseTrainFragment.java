/*
 * Drives shared training-screen overlays from three singleton sources: DataController's listener
 * list for recording and session events, PacketLossMonitor for drop start and end, and Calibrator
 * for progress, completion, reset and hardware calibration. Callbacks may come from other threads,
 * so each checks getActivity and posts its view work with runOnUiThread. The calibration modal
 * appears when a connected device is not yet calibrated and fades out on onCalibrated. The
 * packet-drop icon is tinted by the current drop percent, and helpShown changes how a low reading
 * is handled.
 */
package training;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.MantisDevice;
import app.bluetooth.PacketLossMonitor;
import app.core.DataController;
import app.belmenix.CalibrationIssueFragment;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;

import androidx.core.content.ContextCompat;

/**
 * Training screen base class that shows the calibration overlay and the packet-loss indicators.
 * bindViews must run before onResume, because the callbacks touch the bound views without null checks.
 */
public abstract class BaseTrainFragment extends Fragment implements DataController.DataListener, Calibrator.CalibratorListener, PacketLossMonitor.Listener {

    /**
     * Help panel opened from the drop icon or the help text and hidden by the done button.
     */
    private View packetDropHelp;
    private ImageView packetDropImage;
    private TextView packetHelpText;

    private View calibrationModal;
    private ProgressBar calibrationProgress;
    private TextView hardwareLabel;
    private TextView problemsText;

    /**
     * Set once the packet help panel has been opened; nothing in this class clears it. While it is
     * set, a drop below 8% keeps the icon showing in green instead of hiding it.
     */
    private boolean helpShown;

    /**
     * Posts the delayed reveal of problemsText from showCalibrationModal.
     */
    private Handler handler = new Handler();

    /**
     * The listeners are registered here and removed in onPause. The calibration and packet-loss
     * monitors hold a single listener, so the fragment that registers most recently replaces any
     * earlier one.
     */
    @Override public void onResume() {
        super.onResume(); // required
        updateHardwareLabel();
        DataController.getInstance().listeners.add(this);
        PacketLossMonitor.getInstance().setListener(this);
        Calibrator.getInstance().setListener(this);
        if (!BluetoothRegulator.getInstance().isConnected()) {
            // Show none of the calibration stuff
            hideCalibrationModal();
            return;
        }
        if (Calibrator.getInstance().isCalibrated()) {
            DebugLog.logInfo("BaseTrainFragment", "Already calibrated");
            hideCalibrationModal();
        } else {
            showCalibrationModal();
        }
    }

    private void updateHardwareLabel() {
        // V1 devices never show the hardware label. Other devices show it, with progress reset to
        // 0, until BluetoothRegulator reports hardware calibration.
        if (MantisDevice.getCurrent().isV1()) {
            hardwareLabel.setVisibility(View.GONE);
        } else {
            if (!BluetoothRegulator.getInstance().isHardwareCalibrated()) {
                hardwareLabel.setVisibility(View.VISIBLE);
                calibrationProgress.setProgress(0);
            } else {
                hardwareLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override public void onPause() {
        // Each setListener(null) clears the singleton's listener regardless of which fragment
        // registered it.
        super.onPause();
        Calibrator.getInstance().setListener(null);
        PacketLossMonitor.getInstance().setListener(null);
        DataController.getInstance().listeners.remove(this);
    }

    @Override
    public void onHardwareCalibrated(){
        Activity activity = getActivity();
        if(activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                refreshCalibrationState();
            }
        });
    }

    /**
     * showCalibrationModal and onHardwareCalibrated both go through this method, so an override
     * affects both.
     */
    public void refreshCalibrationState(){
        updateHardwareLabel();
    }

    @Override
    public void onProgress(final int progress) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrationProgress.setProgress(progress);
            }
        });
    }

    @Override public void onCalibrated() {
        // Returns early when the modal is already GONE, so no second fade plays.
        if (calibrationModal.getVisibility() == View.GONE) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                hideCalibrationModal();
            }
        });
    }

    public void hideCalibrationModal() {
        // The modal is set GONE right after the 500 ms fade starts; a running view animation is
        // still drawn, so the fade remains visible while layout already treats the modal as gone.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        calibrationModal.startAnimation(anim);
        calibrationModal.setVisibility(View.GONE);
    }

    /**
     * The null checks let this run even before bindViews. The help text goes INVISIBLE and keeps
     * its layout space, while the icon goes GONE.
     */
    public void clearIndicators(){
        if (packetDropImage != null) {
            packetDropImage.setVisibility(View.GONE);
        }
        if (packetHelpText != null) {
            packetHelpText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing shots leaves the indicators unchanged.
     */
    @Override
    public void onShotsCleared() {

    }

    @Override
    public void onRecordingStarted() {
        Activity activity = getActivity();
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                hideIndicators();
            }
        });
    }

    /**
     * Makes the same visibility changes as clearIndicators and hideIndicators; onSessionEnded uses
     * this one.
     */
    public void hideIndicatorsIfPresent(){
        if(packetDropImage != null){
            packetDropImage.setVisibility(View.GONE);
        }
        if(packetHelpText != null){
            packetHelpText.setVisibility(View.INVISIBLE);
        }
    }

    public void hideIndicators(){
        if(packetDropImage != null){
            packetDropImage.setVisibility(View.GONE);
        }
        if(packetHelpText != null){
            packetHelpText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRecordingStopped() {
        Activity activity = getActivity();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                clearIndicators();
            }
        });
    }

    @Override
    public void onSessionEnded(){
        Activity activity = getActivity();
        if(activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                hideIndicatorsIfPresent();
            }
        });
    }

    /**
     * A calibrator reset reopens the modal, which resets progress and starts a new 8-second timer.
     */
    @Override public void onReset() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                showCalibrationModal();
            }
        });
    }

    protected void goBack() {
        // Hides the indicators first, then leaves navigation to DataController.navigationCallback;
        // with no callback set, the back button does nothing else.
        onSessionEnded();
        if (DataController.getInstance().navigationCallback != null) {
            DataController.getInstance().navigationCallback.onBackPressed();
        }
    }

    // Calibration stuff
    protected void bindViews(View view) {
        // getContext must be non-null here for the initial green tint, so this must be called
        // while the fragment is attached. The problem text opens the calibration help dialog, and
        // both packet indicators open the help panel.
        packetDropHelp = view.findViewById(R.id.packet_drop_help);
        packetDropImage = (ImageView) view.findViewById(R.id.packet_drop);
        packetHelpText = (TextView) view.findViewById(R.id.packet_help);
        packetDropImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.green), PorterDuff.Mode.MULTIPLY);
        calibrationModal = view.findViewById(R.id.calibrationModal);
        calibrationProgress = (ProgressBar) view.findViewById(R.id.calibrating_progress_bar);
        problemsText = (TextView) view.findViewById(R.id.problems_calibrating);
        hardwareLabel = (TextView) view.findViewById(R.id.label_hardware_calibration);
        ThemeViews.applyTheme(calibrationModal);
        problemsText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCalibrationHelp();
            }
        });
        packetHelpText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPacketHelpPanel();
            }
        });
        packetDropImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPacketHelpPanel();
            }
        });

        view.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utilities.hideView(packetDropHelp);
            }
        });

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onDropStart() {
        // Packet drop issues are only shown while recording.
        if (!DataController.getInstance().recording) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                packetDropImage.setVisibility(View.VISIBLE);
                // The cast truncates toward zero, so 7.9 counts as 7. Below 8, both indicators are
                // hidden and the high-drop state is cleared if help was never opened; otherwise
                // the icon is tinted green. From 8 to 17 it gets the trigger_move tint, and from
                // 18 up the heat_red tint. Example: 12.5 becomes 12 and takes the middle branch.
                int dropPercent = (int) PacketLossMonitor.getInstance().getWindowDropPercent();
                if (dropPercent < 8) {
                    if (!helpShown) {
                        // hide again
                        PacketLossMonitor.getInstance().clearHighDrop();
                        packetHelpText.setVisibility(View.GONE);
                        packetDropImage.setVisibility(View.GONE);
                    } else {
                        packetDropImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.green), PorterDuff.Mode.MULTIPLY);
                    }
                } else if (dropPercent < 18) {
                    packetDropImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.trigger_move), PorterDuff.Mode.MULTIPLY);
                } else {
                    packetDropImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.heat_red), PorterDuff.Mode.MULTIPLY);
                }
            }
        });
    }

    @Override
    public void onDropEnd() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packetHelpText.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showPacketHelpPanel(){
        // Fades the panel in from alpha 0 and hides the help text; setting helpShown changes later
        // low-drop handling in onDropStart.
        packetDropHelp.setVisibility(View.VISIBLE);
        packetDropHelp.setAlpha(0f);
        packetDropHelp.animate().alpha(1f);
        helpShown = true;
        packetHelpText.setVisibility(View.GONE);
    }

    protected void showCalibrationModal() {
        // Each call posts its own 8000 ms reveal; earlier ones stay queued on handler.
        refreshCalibrationState();
        calibrationProgress.setProgress(0);
        problemsText.setVisibility(View.GONE);
        calibrationModal.setVisibility(View.VISIBLE);
        // After 8 seconds of attempting, we show the option to fix problems
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                Utilities.showView(problemsText);
            }
        }, 8000);
    }

    private void showCalibrationHelp() {
        // Uses the child fragment manager, so the dialog belongs to this fragment; show adds it
        // under the tag explain_calibration.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        CalibrationIssueFragment fragment = new CalibrationIssueFragment();
        fragment.show(ft, "explain_calibration");
    }
}
