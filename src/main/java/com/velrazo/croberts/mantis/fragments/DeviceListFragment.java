/*
 * Lists the devices known to BluetoothRegulator in one column and lets the user pick one. The
 * adapter keeps no copy: its count and each bound row read the regulator's connection state live,
 * so callers call resizeList after that list changes. Tapping a device whose mode is supported
 * selects it and asks the listener to hide the list. Any other device opens a dialog offering the
 * matching app in the store. onCreateView must run before resizeList, since devicesList is set
 * there.
 */
package com.velrazo.croberts.mantis.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;

import app.ui.MessageDialog;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.BuildFlags;
import app.util.Utilities;

public class DeviceListFragment extends Fragment {
    private String tag = "DeviceListFragment";
    private RecyclerView devicesList;
    private DeviceSelectionListener listener;
    private DeviceAdapter adapter = new DeviceAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_list, container, false);
        this.devicesList = v.findViewById(R.id.devicesList);
        this.devicesList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        this.devicesList.setAdapter(adapter);
        return v;
    }

    public void setListener(DeviceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the size of the given list is used. Below 4 devices the list height becomes 50 dp per
     * row, e.g. 3 devices give 150 dp; from 4 up the height stays as it was. The adapter is
     * refreshed either way.
     */
    public void resizeList(ArrayList devices) {
        int height = devices.size();
        if (height < 4) {
            ViewGroup.LayoutParams layoutParams = this.devicesList.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 * height, this.getResources().getDisplayMetrics());

            this.devicesList.setLayoutParams(layoutParams);
        }
        this.adapter.notifyDataSetChanged();

    }

    public void showWrongAppDialog(final String deviceName) {
        // getString and the dialog need an attached activity.
        if (getActivity() == null) {
            return;
        }
        String currentApp;
        // Name of the app this build is, from build flags; archery is checked before shotgun, and
        // anything else counts as pistol/rifle.
        if (BuildFlags.isArchery()) {
            currentApp = getString(R.string.archery);
        }
        else if (BuildFlags.isShotgun()) {

            currentApp = getString(R.string.shotgun);
        }
        else {
            currentApp = getString(R.string.pistol_rifle);

        }
        String deviceApp;
        // The device's base name picks the app it belongs to: "X8" archery, "X7" shotgun, anything
        // else pistol/rifle. The confirm action repeats this mapping to choose the store id.
        if (deviceName.equals("X8")) {
            deviceApp = getString(R.string.archery);

        }
        else if (deviceName.equals("X7")) {
            deviceApp = getString(R.string.shotgun);
        }
        else {
            deviceApp = getString(R.string.pistol_rifle);

        }
        // The format takes the device app, the current app, then the device app again.
        String description = getString(R.string.wrong_app_description, deviceApp, currentApp, deviceApp);
        // Cancel only closes; confirm opens the store listing for the device's app.
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.wrong_app), description, getString(R.string.cancel), getString(R.string.yes), null, new Runnable() {
            @Override
            public void run() {
                String deviceApp = "com.velrazo.croberts.mantis";
                if (deviceName.equals("X8")) {
                    deviceApp = "com.velrazo.croberts.mantis.archery";
                }
                else if (deviceName.equals("X7")) {
                    deviceApp = "com.velrazo.croberts.mantis.shotgun";
                }
                try {
                    // Tries the market scheme first; if no activity handles it, the same id is
                    // opened as a web store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + deviceApp)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deviceApp)));
                }
            }
        });
    }

    public interface DeviceSelectionListener {
        void hideDeviceList();
    }


    public class DeviceAdapter extends RecyclerView.Adapter {

        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.item_mantis_device, parent, false);
            return new DeviceViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Counted fresh on each call, so rows follow the regulator's current device list.
            return BluetoothRegulator.getInstance().getConnectionState().getDevices().size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindDevice((DeviceViewHolder) holder, position);
        }

        public void bindDevice(DeviceViewHolder holder, int index) {
            holder.bind((MantisDevice) BluetoothRegulator.getInstance().getConnectionState().getDevices().get(index));
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private View strengthBar;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                this.nameText = itemView.findViewById(R.id.device_name);
                this.strengthBar = itemView.findViewById(R.id.device_strength);
            }

            public void bind(final MantisDevice device) {

                this.nameText.setText(device.describe());
                int signalLevel = device.getSignalLevel();
                int strengthWidth;
                // A lower signal level gives a wider bar: level 1 or below is 24 dp, each further
                // level is 4.8 dp narrower, and 5 or above is 4.8 dp.
                if (signalLevel <= 1) {
                    strengthWidth = Utilities.dpToPxInt(24);
                }
                else if (signalLevel <= 2) {
                    strengthWidth = Utilities.dpToPxInt(19.2f);

                }
                else if (signalLevel <= 3) {
                    strengthWidth = Utilities.dpToPxInt(14.4f);

                }
                else if (signalLevel <= 4) {
                    strengthWidth = Utilities.dpToPxInt(9.6f);

                }
                else {
                    strengthWidth = Utilities.dpToPxInt(4.8f);
                }

                // Unsupported devices show red text on grey but stay clickable.
                if (device.isSupportedMode()) {
                    this.nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.mantisGray));
                    this.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
                }
                else {
                    this.nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
                    this.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                }
                this.strengthBar.getLayoutParams().width = strengthWidth;
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Support is checked again at tap time, not only at bind.
                        if (device.isSupportedMode()) {
                            BluetoothRegulator.getInstance().selectDevice(device);
                            if (listener != null) {
                                listener.hideDeviceList();
                            }
                        }
                        else {
                            showWrongAppDialog(device.getBaseName());
                        }

                    }
                });
            }
        }
    }
}
