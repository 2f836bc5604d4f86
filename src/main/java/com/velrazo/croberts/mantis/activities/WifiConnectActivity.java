/*
 * Configures a connected unit over Bluetooth through the shared BluetoothRegulator. After an admin
 * login, it sends Wi-Fi credentials with an optional static IP and netmask, a server address and
 * port, and admin password changes. Each submit checks its fields, sends the values and greys out
 * its button for one second. Answers come back later through onSettingChanged: admin and
 * password-change results turn into panel changes or dialogs, and echoed settings show a status
 * icon when the unit's value equals the field. Listeners are registered and fields restored from
 * PrefsStore in onResume, and both are undone or saved in onPause.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.bluetooth.BluetoothRegulator;
import app.training.Session;
import app.training.ConnectionController;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.PrefsStore;

public class WifiConnectActivity extends BaseActivity implements View.OnClickListener, BluetoothRegulator.SettingListener, ConnectionController.Listener {

	private EditText wifiPasswordInput;
	private EditText ssidInput;
	private EditText mantisIpInput;
	private EditText netmaskInput;
	private WifiManager wifiManager;
	private View ssidStatus;
	private View passwordStatus;
	private View netmaskStatus;
	private View mantisIpStatus;
	private TextView submitWifiButton;
	private EditText serverIpInput;
	private EditText serverPortInput;
	private TextView connectServerButton;
	private View serverIpStatus;
	private View serverPortStatus;
	private EditText adminChangePasswordInput;
	private EditText adminConfirmPasswordInput;
	private TextView changePasswordButton;
	private EditText adminPasswordInput;
	private TextView adminPasswordButton;
	private View loginView;
	private View adminView;
	/**
	 * When true, onResume replaces the restored fields with fixed entries; nothing in this class
	 * changes it from false.
	 */
	private boolean demoMode = false;
	private String logTag = "WifiConnectActivity";
	/**
	 * Shared by the four submit methods to enable their buttons again one second later on the UI
	 * thread.
	 */
	private Handler handler5 = new Handler();


	private byte[] parseIpv4(String ipv4) {
		String[] sections = ipv4.split("\\.");
		if(sections.length != 4)
			return null;

		byte[] addr = new byte[4];
		try {
			for(int i=0; i<sections.length; i++) {
				int addrInt = Integer.valueOf(sections[i]);
				if(addrInt < 0 || addrInt > 255)
					return null;
				// Values above 127 are stored as negative bytes, for example 255 becomes -1, with
				// the same bit pattern.
				addr[i] = (byte) (addrInt & 0xFF);
			}
			return addr;
		}catch(Exception ignore) {}
		return null;
	}


	/**
	 * Reached from onSettingChanged for the ADMIN setting. On success the login panel is swapped
	 * for the admin panel and focus moves to the SSID field; otherwise the unit's message is
	 * shown.
	 */
	private void handleAdminResult(final boolean didSuccess, final String message) {
		if(isFinishing())
			return;
		// The callback may come off the main thread, so view changes are posted to it; a finishing
		// activity skips them altogether.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(didSuccess) {
					loginView.setVisibility(View.GONE);
					adminView.setVisibility(View.VISIBLE);
					ssidInput.requestFocus();
					return;
				}

				showDialog("Error", message);
			}
		});
	}
	private void handlePasswordChangeResult(final boolean didSuccess, final String message) {
		if(isFinishing())
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both fields are cleared only on success, so a failed change keeps the input for
				// another try.
				if(didSuccess) {
					adminChangePasswordInput.setText("");
					adminConfirmPasswordInput.setText("");
					showDialog(getString(R.string.success), "Password changed!");
					return;
				}
				showDialog(getString(R.string.error), message);
			}
		});
	}

	private void connectToServer() {
		String ip = serverIpInput.getText().toString();
		String port = serverPortInput.getText().toString();
		if(ip.isEmpty()) {
			showDialog("Error", "Please enter server id");
			return;
		}
		if(port.isEmpty()) {
			showDialog("Error", "Please enter port");
			return;
		}

		// The status icons stay hidden until the unit echoes SERVER_IP and SERVER_PORT back
		// through onSettingChanged.
		BluetoothRegulator.getInstance().setServer(ip, port);
		serverIpStatus.setVisibility(View.INVISIBLE);
		serverPortStatus.setVisibility(View.INVISIBLE);
		setButtonEnabled(connectServerButton, false);
		handler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonEnabled(connectServerButton, true);
			}
		}, 1000);
	}
	private void changePassword() {
		// Units without the change-password characteristic are refused before any input is
		// checked.
		if(!BluetoothRegulator.getInstance().hasAdminChangePasswordCharacteristic()) {
			showDialog("", "This unit cannot change the password");
			return;
		}

		String p1 = adminChangePasswordInput.getText().toString();
		String p2 = adminConfirmPasswordInput.getText().toString();
		// Accepted lengths run from 5 to 64 characters inclusive: 4 is rejected here and 65 by the
		// next check. Length is checked before the two fields are compared.
		if(p1.length() < 5) {
			showDialog(getString(R.string.invalid), "Passwords must be at least 5 characters");
			return;
		}
		if(p1.length() > 64) {
			showDialog(getString(R.string.invalid), "Passwords must be at less than 64 characters");
			return;
		}
		if(!p1.equals(p2)) {
			showDialog(getString(R.string.invalid), "Passwords do not match");
			return;
		}

		// The outcome arrives later as the CHANGE_PASSWORD setting and goes to
		// handlePasswordChangeResult.
		BluetoothRegulator.getInstance().changeAdminPassword(p1);
		setButtonEnabled(changePasswordButton, false);
		handler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonEnabled(changePasswordButton, true);
			}
		}, 1000);
	}
	private void saveAdminPassword() {
		String password = adminPasswordInput.getText().toString();
		if(password.isEmpty()) {
			showDialog("Error", "Please enter password");
			return;
		}

		// The unit's reply arrives as the ADMIN setting, and only then does handleAdminResult
		// reveal the admin panel.
		BluetoothRegulator.getInstance().setServerAdminPassword(password);
		setButtonEnabled(adminPasswordButton, false);
		handler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonEnabled(adminPasswordButton, true);
			}
		}, 1000);
	}
	private void submitWifiSettings() {
		String ssid = ssidInput.getText().toString();
		String password = wifiPasswordInput.getText().toString();
		String mantisIp = mantisIpInput.getText().toString();
		String netmask = netmaskInput.getText().toString();
		int ip_addr_field_filled = 0;
		if(!mantisIp.isEmpty()) ip_addr_field_filled++;
		if(!netmask.isEmpty()) ip_addr_field_filled++;

		if(ssid.isEmpty()) {
			showDialog("Error", "Please enter ssid");
			return;
		}
		if(password.isEmpty()) {
			showDialog("Error", "Please enter password");
			return;
		}
		if(ip_addr_field_filled == 1) {
			showDialog("Error", "mantis ip and netmask both need to set a value");
			return;
		}

		byte[] mantisIpArray = null;
		byte[] netmaskArray = null;
		if(ip_addr_field_filled == 2) {
			mantisIpArray = parseIpv4(mantisIp);
			netmaskArray = parseIpv4(netmask);

			if(mantisIpArray == null) {
				showDialog("Error", "mantis ip is an invalid value");
				return;
			}
			if(netmaskArray == null) {
				showDialog("Error", "netmask is an invalid value");
				return;
			}
		}

		BluetoothRegulator.getInstance().setWifi(ssid, password, mantisIpArray, netmaskArray);
		// All four icons are hidden so that each one reappears only after its value is echoed
		// back.
		ssidStatus.setVisibility(View.INVISIBLE);
		passwordStatus.setVisibility(View.INVISIBLE);
		mantisIpStatus.setVisibility(View.INVISIBLE);
		netmaskStatus.setVisibility(View.INVISIBLE);
		setButtonEnabled(submitWifiButton, false);
		handler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonEnabled(submitWifiButton, true);
			}
		}, 1000);
	}


	/**
	 * Shows the icon only when the field's current text exactly equals the value the unit
	 * reported; an edit after submitting, or a differing echo, leaves it invisible.
	 */
	private void updateStatusIcon(final EditText text, final View statusView, final String compareValue) {
		if(isFinishing())
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String settingValue = text.getText().toString();
				// keep the wifi password out of the log
				boolean isSecret = text == wifiPasswordInput;
				DebugLog.logInfo(logTag, (isSecret? "***" : settingValue) + " COMPARE TO " + (isSecret? "***" : compareValue));
				statusView.setVisibility(settingValue.equals(compareValue)? View.VISIBLE : View.INVISIBLE);
			}
		});
	}


	private void setButtonEnabled(TextView t, boolean enabled) {
		t.setEnabled(enabled);
		// Disabled buttons are drawn at half opacity.
		t.setAlpha(enabled? 1 : 0.5f);
	}
	private void showDialog(String title, String message) {
		if(isFinishing())
			return;
		MessageDialog.show2(getLayoutInflater(), this, title, message, null, getString(R.string.done), null, null);
	}


	@Override
	public void onSettingChanged(String setting, boolean didSuccess, String message) {
		DebugLog.logInfo(logTag, setting + " :: " + didSuccess + " :: " + (setting.equals("PASSWORD")? "***" : message));
		// Admin and password-change results are handled whether or not they succeeded.
		if(setting.equals("CHANGE_PASSWORD")) {
			handlePasswordChangeResult(didSuccess, message);
			return;
		}
		if(setting.equals("ADMIN")) {
			handleAdminResult(didSuccess, message);
			return;
		}


		// For every other setting a failure is dropped without feedback, and unknown setting names
		// fall through all branches.
		if(!didSuccess)
			return;

		if(setting.equals("SSID"))
			updateStatusIcon(ssidInput, ssidStatus, message);
		else if(setting.equals("PASSWORD"))
			updateStatusIcon(wifiPasswordInput, passwordStatus, message);
		else if(setting.equals("MANTIS_IP"))
			updateStatusIcon(mantisIpInput, mantisIpStatus, message);
		else if(setting.equals("NETMASK"))
			updateStatusIcon(netmaskInput, netmaskStatus, message);
		else if(setting.equals("SERVER_IP"))
			updateStatusIcon(serverIpInput, serverIpStatus, message);
		else if(setting.equals("SERVER_PORT"))
			updateStatusIcon(serverPortInput, serverPortStatus, message);
	}


	@Override
	public void setConnectionActive(boolean active) {
		// Only a lost connection is acted on; the dialog's done action calls onBackPressed to
		// leave the screen.
		if(active || isFinishing())
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = getString(R.string.disconnected);
				MessageDialog.show2(getLayoutInflater(), WifiConnectActivity.this, title, title, null,
						WifiConnectActivity.this.getString(R.string.done), null, new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				});
			}
		});
	}


	@Override
	public void setActiveSession(Session a) {}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_admin_password: {
				saveAdminPassword();
				break;
			}
			case R.id.button_change_password: {
				changePassword();
				break;
			}
			case R.id.button_connect_server: {
				connectToServer();
				break;
			}
			case R.id.button_simulator_mode_explain: {
				showDialog("Simulator Mode", "Fill in the wifi credentials to connect your Mantis V3 to wifi.");
				break;
			}
			case R.id.button_submit_wifi: {
				submitWifiSettings();
				break;
			}
		}
	}


	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		super.setContentView(R.layout.activity_wifi_connect);
		ssidStatus = findViewById(R.id.status_ssid);
		passwordStatus = findViewById(R.id.status_password);
		mantisIpStatus = findViewById(R.id.status_mantis_ip);
		netmaskStatus = findViewById(R.id.status_netmask);
		serverIpStatus = findViewById(R.id.status_server_ip);
		serverPortStatus = findViewById(R.id.status_server_port);
		adminPasswordButton = findViewById(R.id.button_admin_password);
		submitWifiButton = findViewById(R.id.button_submit_wifi);
		connectServerButton = findViewById(R.id.button_connect_server);
		changePasswordButton = findViewById(R.id.button_change_password);
		loginView = findViewById(R.id.view_login);
		adminView = findViewById(R.id.view_admin);
		adminPasswordInput = findViewById(R.id.input_admin_password);
		ssidInput = findViewById(R.id.input_wifi_ssid);
		wifiPasswordInput = findViewById(R.id.input_wifi_password);
		mantisIpInput = findViewById(R.id.input_mantis_ip);
		netmaskInput = findViewById(R.id.input_netmask);
		adminChangePasswordInput = findViewById(R.id.input_admin_change_password);
		adminConfirmPasswordInput = findViewById(R.id.input_admin_confirm_password);
		serverIpInput = findViewById(R.id.input_server_ip);
		serverPortInput = findViewById(R.id.input_server_port);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		findViewById(R.id.button_simulator_mode_explain).setOnClickListener(this);
		submitWifiButton.setOnClickListener(this);
		connectServerButton.setOnClickListener(this);
		adminPasswordButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);

		// WifiInfo.getSSID wraps UTF-8 names in double quotes, which are removed here. onResume
		// runs after this and replaces the field with the saved SSID, or with an empty string when
		// none was saved.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = wifiManager.getConnectionInfo();
		if(connection.getSSID() != null)
			ssidInput.setText(connection.getSSID().replace("\"", ""));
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
		// The listeners are removed so callbacks stop reaching a paused activity.
		ConnectionController.getInstance().removeListener(this);
		BluetoothRegulator.getInstance().settingListener = null;
		BluetoothRegulator.getInstance().listenForAdminPassword(false);
		// Only these five fields are saved; the Wi-Fi and admin passwords are not written to
		// preferences.
		PrefsStore.putString2("x11_wifi_ssid", ssidInput.getText().toString());
		PrefsStore.putString2("x11_wifi_mantis_ip", mantisIpInput.getText().toString());
		PrefsStore.putString2("x11_wifi_netmask", netmaskInput.getText().toString());
		PrefsStore.putString2("x11_server_ip", serverIpInput.getText().toString());
		PrefsStore.putString2("x11_wifi_server_port", serverPortInput.getText().toString());
	}


	@Override
	public void onResume() {
		super.onResume();
		// A unit that is already disconnected brings up the disconnected dialog at once.
		if(!BluetoothRegulator.getInstance().isConnected())
			setConnectionActive(false);
		ConnectionController.getInstance().addListener(this);
		BluetoothRegulator.getInstance().settingListener = this;
		BluetoothRegulator.getInstance().listenForAdminPassword(true);
		ssidInput.setText(PrefsStore.getString("x11_wifi_ssid", ""));
		mantisIpInput.setText(PrefsStore.getString("x11_wifi_mantis_ip", ""));
		netmaskInput.setText(PrefsStore.getString("x11_wifi_netmask", ""));
		String serverIp = PrefsStore.getString("x11_server_ip", "ws://");
		if(!serverIp.startsWith("ws://"))
			serverIp = "ws://" + serverIp;
		serverIpInput.setText(serverIp);
		serverPortInput.setText(PrefsStore.getString("x11_wifi_server_port", ""));

		// Replaces the restored values with fixed entries when demoMode is set.
		if(demoMode) {
			adminPasswordInput.setText("8675309");
			ssidInput.setText("Singapore");
			wifiPasswordInput.setText("9999999991");
			mantisIpInput.setText("10.0.0.99");
			netmaskInput.setText("255.255.255.0");
			serverIpInput.setText("ws://10.0.0.85");
			serverPortInput.setText("12345");
		}
	}

}
