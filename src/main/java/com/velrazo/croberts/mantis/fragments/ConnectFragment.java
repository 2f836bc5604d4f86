/*
 * Full-screen dialog that gets Bluetooth hardware connected before the app continues. The connect
 * button, or a queued connectPending, runs startConnecting, which checks Bluetooth and permissions
 * and then starts a scan through the BluetoothRegulator singleton. Scan results reach
 * onDevicesFound, which either selects a lone supported device directly or shows the child device
 * list for a choice. State changes update the status label, setActiveSession broadcasts
 * bluetoothDidConnect and dismisses, and setConnectionActive restores the connect button.
 * Listeners on the controller, scanner, device list and swipe handler are registered only between
 * onResume and onPause.
 */
package com.velrazo.croberts.mantis.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.util.ResourceUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.ConnectionDebugActivity;

import app.bluetooth.BluetoothDeviceScanner;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.BootState;
import app.bluetooth.MantisDevice;
import app.training.Session;
import app.training.ConnectionController;
import app.ui.SwipeListener;
import app.util.AppPermissions;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.PrefsStore;

import java.util.ArrayList;

/**
 * Implements five callback interfaces so a single instance serves as the click, device-selection,
 * scan, swipe and connection listener.
 */
public class ConnectFragment extends DialogFragment implements View.OnClickListener,
        DeviceListFragment.DeviceSelectionListener, BluetoothDeviceScanner.ScanListener, SwipeListener.SwipeCallback, ConnectionController.Listener
{
    /**
     * When set before this fragment resumes, onResume clears it and starts connecting once, so another
     * screen can queue a connect attempt.
     */
    public static boolean connectPending = false;
    /**
     * Counts startConnecting calls that pass the Bluetooth-enabled check, including those where
     * the adapter is unavailable; being static it spans fragment instances, and from the third
     * such call on the trouble link is shown.
     */
    public static int connectAttempts = 0;

    private String tag = "ConnectFragment";

    private        SwipeListener     swipeHandler       = null;
    private        ImageView         sealView;
    private        ImageView         logoView;
    private        ImageView         gunBackgroundView;
    private        Button            connectButton;
    private        Button            skipButton;
    private        TextView          statusLabel;
    private        TextView          troubleTextView;
    private        DeviceListFragment deviceListFragment;
    private        ProgressBar        progressBar;
    private        View               rootView;
    private        View               connectInfoView;
    private        View               swipeExitView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        rootView = view;

        // The device list is looked up by id in the child fragment manager right after inflation,
        // and both it and its view are dereferenced without a null check; it starts hidden and is
        // shown only when a scan leaves a choice to make.
        deviceListFragment = (DeviceListFragment) getChildFragmentManager().findFragmentById(R.id.deviceListFragment);
        deviceListFragment.getView().setVisibility(View.GONE);

        logoView = view.findViewById(R.id.m_logo);
        gunBackgroundView = view.findViewById(R.id.gun_background);
        connectButton = view.findViewById(R.id.button_connect);
        progressBar = view.findViewById(R.id.progress_connecting);
        sealView = view.findViewById(R.id.organization_seal);

        // An OutOfMemoryError or any other failure while loading images is only logged and leaves
        // the image unset, so view creation still completes; the seal is shown only with partial
        // access and otherwise removed from layout.
        try {
            if (FeatureUnlocks.hasPartialAccess()) {
                sealView.setImageDrawable(
                        ResourceUtils.getDrawable(getContext(), R.drawable.usmc));
            } else {
                sealView.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.logInfo(tag, "" + e);
        } catch (Exception e) {
            DebugLog.logError(tag, "" + e, e);
        }

        try {
            // The stored is_steiner preference, false when absent, picks which logo drawable is
            // shown.
            if (PrefsStore.getBoolean("is_steiner", false)) {
                logoView.setImageDrawable(
                        ResourceUtils.getDrawable(getContext(), R.drawable.steiner_logo_red));
            } else {
                logoView.setImageDrawable(
                        ResourceUtils.getDrawable(getContext(), R.drawable.m_logo));
            }
            gunBackgroundView.setImageDrawable(
                    ResourceUtils.getDrawable(getContext(), R.drawable.mantis_on_gun));
        } catch (OutOfMemoryError e) {
            DebugLog.logInfo(tag, "" + e);
        } catch (Exception e) {
            DebugLog.logError(tag, "" + e, e);
        }

        troubleTextView = view.findViewById(R.id.havingTroubleTextView);
        statusLabel = view.findViewById(R.id.label_status);
        connectInfoView = view.findViewById(R.id.label_connect_info);

        skipButton = view.findViewById(R.id.button_skip);
        skipButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        troubleTextView.setOnClickListener(this);
        // Progress, status and trouble views start invisible rather than gone, so they keep their
        // layout space and the screen does not shift when startConnecting reveals them.
        progressBar.setVisibility(View.INVISIBLE);
        statusLabel.setVisibility(View.INVISIBLE);
        troubleTextView.setVisibility(View.INVISIBLE);

        // The connect hint stays visible until connect has been pressed once; startConnecting
        // stores connect_pressed as true, so later openings hide it.
        if (!PrefsStore.getBoolean("connect_pressed", false)) {
            connectInfoView.setVisibility(View.VISIBLE);
        } else {
            connectInfoView.setVisibility(View.GONE);
        }

        swipeExitView = view.findViewById(R.id.view_swipe_exit);
        // The swipe handler is kept for the life of the fragment, so recreating the view does not
        // replace it; its callback is attached in onResume and detached in onPause.
        if (swipeHandler == null) {
            swipeHandler = new SwipeListener(getContext(), swipeExitView);
        }

        return view;
    }

    @Override
    public void onDevicesFound(final ArrayList devices)
    {
        // An empty result means the scan found nothing: the connect button returns, the status
        // hides and a failure toast shows. UI changes are posted through runOnUiThread, and a
        // detached fragment with a null activity is skipped.
        if (devices.size() == 0) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    connectButton.setVisibility(View.VISIBLE);
                    statusLabel.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(), R.string.mantis_failed_to_connect_alert, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        // A single device in a supported mode is selected straight away with no list shown. A
        // single unsupported device falls through to the list like several do, so both two devices
        // and one unsupported device reach resizeList.
        if (devices.size() == 1) {
            MantisDevice device = (MantisDevice) devices.get(0);
            if (device.isSupportedMode()) {
                BluetoothRegulator.getInstance().selectDevice(device);
                return;
            }
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                deviceListFragment.resizeList(devices);
                deviceListFragment.getView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tells the rest of the app that hardware is connected, then calls dismiss().
     */
    public void broadcastConnected()
    {
        Intent results = new Intent("bluetoothDidConnect");
        // LocalBroadcastManager delivers the intent only to receivers registered in this app for
        // the bluetoothDidConnect action.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(results);
        dismiss();
    }

    /**
     * Gates the scan in stages: Bluetooth disabled requests BLUETOOTH_PERMISSIONS under code 1 and
     * stops; an unavailable adapter only logs and toasts; missing permissions schedule a delayed
     * request and skip the scan; otherwise the progress UI shows and scanning starts. Each stage
     * writes a status string into the regulator's hardwareName.
     */
    public void startConnecting()
    {
        PrefsStore.putBoolean("connect_pressed", true);

        if (connectInfoView != null) {
            connectInfoView.setVisibility(View.GONE);
        }

        if (!AppPermissions.isBluetoothEnabled(getActivity())) {
            BluetoothRegulator.getInstance().hardwareName = "Disabled";
            requestPermissions(AppPermissions.BLUETOOTH_PERMISSIONS, 1);
            return;
        }

        // Turn on Bluetooth connection
        BluetoothDeviceScanner scanner = BluetoothRegulator.getInstance().getConnectionState();
        scanner.init((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        // An unavailable adapter does not end the method; it still goes on to the attempt count
        // and the permission check.
        if (!scanner.isAdapterAvailable()) {
            DebugLog.logInfo(tag, "We could not initialize bluetooth regulator");
            BluetoothRegulator.getInstance().hardwareName = "Uninitialized";
            Toast.makeText(getContext(), R.string.turn_on_location_settings_alert, Toast.LENGTH_LONG).show();
        }
        connectAttempts++;
        if (connectAttempts > 2) {
            troubleTextView.setVisibility(View.VISIBLE);
        }

        final String[] missingPermissions = AppPermissions.getMissingPermissions(getContext());
        // Missing permissions are requested after 1500 ms under code 2, which maps to the location
        // settings alert on denial. The callback checks getActivity() because the fragment may be detached
        // by then.
        if (missingPermissions.length > 0) {
            // Ask for the missing permissions after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (getActivity() != null) {
                        requestPermissions(missingPermissions, 2);
                    }
                }
            }, 1500);

            BluetoothRegulator.getInstance().hardwareName = "Location Permissions not Granted";
            Toast.makeText(getContext(), R.string.turn_on_location_settings_alert, Toast.LENGTH_LONG).show();
        } else {
            // Begin connection...
            progressBar.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.INVISIBLE);

            BluetoothRegulator.getInstance().hardwareName = "Available";

            // Progress and results come back through the listeners this fragment registered in
            // onResume.
            BluetoothRegulator.getInstance().startScan();
        }
    }

    /**
     * One action with two meanings: while the device list is showing or a scan is running it
     * cancels back to the connect button; otherwise it skips connecting by broadcasting connected
     * and dismissing.
     */
    public void onSkipOrConnect()
    {
        if (deviceListFragment.getView().getVisibility() == View.VISIBLE
                || BluetoothRegulator.getInstance().getConnectionState().isScanning()) {
            disconnectAndShowButton();
        } else {
            broadcastConnected();
        }
    }

    public void openConnectionDebug()
    {
        Intent intent2 = new Intent(getActivity(), ConnectionDebugActivity.class);
        getActivity().startActivity(intent2);
    }

    public void disconnectAndShowButton()
    {
        // Stops the scanner and returns the screen to its idle layout with the connect button
        // visible.
        BluetoothRegulator.getInstance().getConnectionState().stopScan();
        hideDeviceList();
        connectButton.setVisibility(View.VISIBLE);
        statusLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getTheme()
    {
        // Applies the full-screen dialog style in place of the default dialog theme.
        return R.style.FullScreenDialog;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Dispatches on view id among the three views given this listener in onCreateView; any
        // other id does nothing.
        switch (id) {
            case R.id.button_skip:
                onSkipOrConnect();
                break;
            case R.id.button_connect:
                startConnecting();
                break;
            case R.id.havingTroubleTextView:
                openConnectionDebug();
                break;

        }
    } // end onClick()

    @Override
    public void setConnectionActive(boolean active)
    {
        // Whatever the flag, the UI resets on the UI thread to its idle state with the connect
        // button showing; a missing or finishing activity skips the update.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    DebugLog.logInfo(tag, "We did not connect...");
                    progressBar.setVisibility(View.INVISIBLE);
                    statusLabel.setVisibility(View.INVISIBLE);
                    connectButton.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Detaches every listener registered in onResume, so callbacks stop reaching this fragment while it
     * is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        ConnectionController.getInstance().removeListener(this);
        deviceListFragment.setListener(null);
        BluetoothRegulator.getInstance().getConnectionState().setListener(null);
        if (swipeHandler != null) {
            swipeHandler.callback = null;
        }
    }

    // /////////////////////////////////////
    //  DeviceListener Interface
    @Override
    public void hideDeviceList()
    {
        // Also called from disconnectAndShowButton; GONE removes the list from layout rather than
        // just hiding it.
        deviceListFragment.getView().setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A single denial is enough to count as failure; an empty grantResults array leaves
        // allGranted true, so the method returns without any message.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            return;
        }

        // Code 2 is the delayed request from startConnecting and leads to the location settings
        // alert; code 1 is the Bluetooth permission request and marks the hardware Disabled with a
        // toast. Other codes do nothing.
        switch (requestCode) {
            case 2:
                AppPermissions.showLocationSettingsAlert(getContext());
                break;
            case 1:
                // Toast that we are not enabled..
                BluetoothRegulator.getInstance().hardwareName = "Disabled";
                Toast.makeText(getContext(), R.string.bluetooth_not_enabled, Toast.LENGTH_LONG).show();
                break;
        } // end switch-on requestCode

    } // end onRequestPermissionsResult()


    @Override
    public void onResume()
    {
        super.onResume();

        // Already connected hardware skips this screen entirely: it broadcasts and dismisses
        // before any listener is registered.
        if (BluetoothRegulator.getInstance().isConnected()) {
            broadcastConnected();
            return;
        }

        DebugLog.logInfo("BluetoothRegulator", "ConnectFragment clear WATCHDOG");
        BootState.getInstance();
        ConnectionController.getInstance().addListener(this);
        BluetoothRegulator.getInstance().getConnectionState().setListener(this);
        deviceListFragment.setListener(this);

        if (swipeHandler != null) {
            swipeHandler.callback = this;
        }

        // Runs after the listeners are attached, so a queued connect reports its results to this
        // fragment.
        if (connectPending) {
            connectPending = false;
            startConnecting();
        }
    }

    @Override
    public void onStateChanged(final int NEW_STATE)
    {
        // Only states 2, 3 and 5 change the status text; any other state leaves the previous text
        // in place.
        switch (NEW_STATE) {
            case 2:
                statusLabel.setText(R.string.scanning);
                break;
            case 3:
                statusLabel.setText(R.string.connecting);
                break;
            case 5:
                statusLabel.setText(R.string.waiting_for_data);
                break;
        }

    }

    @Override
    public void setActiveSession(Session attempt)
    {
        // The session argument is not used; any active session counts as connected, and the
        // broadcast and dismiss run on the UI thread if the activity is present and not finishing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    broadcastConnected();
                }
            });
        }
    }

    @Override
    public void onSwipe(String SWIPE_DIR)
    {
        // Only a swipe with direction BOTTOM acts, with the same effect as the skip button, and
        // other directions are ignored; SWIPE_DIR must be non-null since equals is called on it.
        if (SWIPE_DIR.equals("BOTTOM")) {
            onSkipOrConnect();
        }
    }
}
