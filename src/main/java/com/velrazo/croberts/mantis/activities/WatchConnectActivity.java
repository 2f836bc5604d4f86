/*
 * Lists nearby Bluetooth watches found by the shared BleScanner and lets the user pick one to
 * connect to. onResume registers the activity as the scanner's listener and starts a scan, and
 * onPause clears the listener, so results only arrive while the screen is in the foreground. Found
 * devices go through onDeviceFound onto the UI thread and into DeviceAdapter, which keeps each
 * device once. startScan and row taps both do nothing while the scanner's scanning flag is set; a
 * row tap sets the flag itself for the connection attempt and clears it ten seconds later.
 */
package com.velrazo.croberts.mantis.activities;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.bluetooth.BleScanner;
import app.util.AppPermissions;
import app.util.Utilities;

import androidx.core.app.ActivityCompat;

public class WatchConnectActivity extends BaseActivity implements View.OnClickListener, BleScanner.ScanListener {

	private DeviceAdapter adapter;
	private final long scanTimeoutMs = 10000;
	private final int maxDevices = 10;
	/**
	 * Built while the activity is constructed on the main thread, so the runnable that hides the
	 * loader runs on the UI thread.
	 */
	private final Handler handler4 = new Handler();
	private View loaderView;
	private RecyclerView deviceList;


	/**
	 * Start a scan for nearby watch devices
	*/	private void startScan() {
		// When permissions are missing, they are requested and no scan starts here; a later call,
		// such as the one in onResume or a refresh tap, has to try again.
		if(!hasPermissions())
			return;
		// Returning here keeps a second refresh press from calling toggleScan while a scan is
		// running.
		if(BleScanner.getInstance().scanning)
			return;

		loaderView.setVisibility(View.VISIBLE);
		BleScanner.getInstance().toggleScan(this);
		// The loader hides after scanTimeoutMs (10 s), whenever the scan itself reports that it
		// finished.
		handler4.postDelayed(new Runnable() {
			@Override
			public void run() {
				loaderView.setVisibility(View.GONE);
			}
		}, scanTimeoutMs);
	}


	@Override
	public void onScanFinished() {
		// The list is never cleared, so a repeat scan that finds nothing new still shows no toast
		// if earlier devices remain.
		if(adapter.devices.size() == 0) {
			Utilities.showToast("No watches found");
		}
	}


	public boolean hasPermissions() {
		String[] allPerm = AppPermissions.getMissingPermissions(this);
		if(allPerm.length == 0)
			return true;

		ActivityCompat.requestPermissions(this, allPerm, 10);
		return false;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.button_watch_refresh) {
			startScan();
		}
	}


	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		super.setContentView(R.layout.activity_watch_connect);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		deviceList = findViewById(R.id.watch_ble_device_list);
		loaderView = findViewById(R.id.loader_watch);
		View refreshButton = findViewById(R.id.button_watch_refresh);
		refreshButton.setOnClickListener(this);

		adapter = new DeviceAdapter(new ArrayList<BluetoothDevice>());
		deviceList.setAdapter(adapter);
		deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
	}


	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		super.onPause();
		BleScanner.getInstance().listener = null;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 10: {
				boolean isGranted = true;
				// A cancelled request gives an empty grantResults, so isGranted stays true and no
				// alert is shown; a single denial is enough to show the location settings alert.
				for (int res : grantResults) {
					if (res != PackageManager.PERMISSION_GRANTED)
						isGranted = false;
				}

				if(!isGranted) {
					AppPermissions.showLocationSettingsAlert(this);
				}
				break;
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The listener is set before startScan so that results from this scan reach onDeviceFound.
		BleScanner.getInstance().listener = this;
		startScan();
	}


	@Override
	public void onDeviceFound(final BluetoothDevice device) {
		// Null devices and devices without a name are dropped, so unnamed advertisers never appear
		// in the list.
		final String name = device == null? null:device.getName();
		if(name != null) {
			// Scanner callbacks may arrive off the main thread, and the list and its notification
			// must change on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("WatchConnectActivity", "Device found: " + name);
					adapter.addDevice(device);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}


	public class DeviceAdapter extends RecyclerView.Adapter {

		private final Handler handler = new Handler();
		private List devices;
		private final long timeoutMs = 10000;

		public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			TextView nameView;

			public DeviceViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				nameView = v.findViewById(R.id.ble_label_name);
			}

			@Override
			public void onClick(View v) {
				BluetoothDevice device = (BluetoothDevice) devices.get(getAdapterPosition());
				if(BleScanner.getInstance().scanning)
					return;

				// Setting the flag makes startScan and further taps return early during the
				// attempt; the delayed runnable clears it and hides the loader after timeoutMs (10
				// s), whatever the connection outcome.
				BleScanner.getInstance().scanning = true;
				loaderView.setVisibility(View.VISIBLE);
				BleScanner.getInstance().connect(WatchConnectActivity.this, device);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BleScanner.getInstance().scanning = false;
						loaderView.setVisibility(View.GONE);
					}
				}, timeoutMs);
			}
		}

		public DeviceAdapter(ArrayList devices) {
			this.devices = devices;
		}

		@Override
		public WatchConnectActivity.DeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_watch, null);
			DeviceAdapter.DeviceViewHolder vh = new DeviceAdapter.DeviceViewHolder(v);
			return vh;
		}

		public void bindDevice(DeviceAdapter.DeviceViewHolder deviceViewHolder, int position) {
			deviceViewHolder.nameView.setText(((BluetoothDevice)devices.get(position)).getName());
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindDevice((DeviceAdapter.DeviceViewHolder) holder, position);
		}

		public void addDevice(BluetoothDevice device) {
			// Duplicates are found with BluetoothDevice.equals, so a device that is reported many
			// times during a scan is listed once.
			if(!devices.contains(device))
				devices.add(device);
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}
	}

}
