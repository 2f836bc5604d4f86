/*
 * Shows three status lines for a sensor that will not connect, with two buttons that open system
 * settings. onCreate finds the views and wires the buttons, and onResume fills the lines anew, so
 * whatever the user changed in settings shows on return.
 */
package com.velrazo.croberts.mantis.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.util.AppPermissions;
import com.velrazo.croberts.mantis.R;

/**
 * Help for a sensor that will not connect, reached from the connect dialog's "trouble" link: it
 * shows what stands in the way (Bluetooth off, missing permissions, no sensor connected, the
 * last sensor used) and opens the Bluetooth or app settings.
 */
public class ConnectionDebugActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Found in onCreate and written in onResume, which the activity lifecycle runs after onCreate.
	 */
	private TextView bluetoothText, permissionsText, connectionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_connection_debug);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		bluetoothText = findViewById(R.id.label_bluetooth_status);
		permissionsText = findViewById(R.id.label_permissions_status);
		connectionText = findViewById(R.id.label_connection_status);
		findViewById(R.id.button_bluetooth_settings).setOnClickListener(this);
		findViewById(R.id.button_app_settings).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter gives null here and is shown as off.
		boolean bluetoothOn = adapter != null && adapter.isEnabled();
		bluetoothText.setText(bluetoothOn ? R.string.bluetooth_on : R.string.bluetooth_off);

		String[] missing = AppPermissions.getMissingPermissions(this);
		if (missing.length == 0) {
			permissionsText.setText(R.string.permissions_granted);
		} else {
			StringBuilder names = new StringBuilder();
			for (String permission : missing) {
				// Each permission goes on its own line with only the part after the last dot, so
				// android.permission.BLUETOOTH_SCAN shows as BLUETOOTH_SCAN.
				names.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
			}
			permissionsText.setText(getString(R.string.permissions_missing) + names);
		}

		if (BluetoothRegulator.getInstance().isConnected()) {
			connectionText.setText(R.string.sensor_connected);
		} else {
			// The last sensor's name is filled into the not-connected message.
			connectionText.setText(getString(R.string.sensor_not_connected, MantisDevice.getLastName()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_bluetooth_settings) {
			startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
		} else if (v.getId() == R.id.button_app_settings) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The package URI points the settings screen at this app's own details page.
			intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity, and the item still goes on to the base class.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
