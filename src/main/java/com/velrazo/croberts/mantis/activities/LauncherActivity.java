/*
 * Entry screen. onCreate sets this activity as the DataController context, logs the signed-in
 * user, and closes with a toast if the device lacks Bluetooth LE support or a Bluetooth adapter.
 * On each resume, a guest who has never seen the login prompt is sent once to SignupActivity.
 * Otherwise the launch intent goes to the reminder and social handlers, and unless a social link
 * was opened, the app moves on to MainActivity and this screen finishes.
 */
package com.velrazo.croberts.mantis.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import app.core.DataController;
import app.reminders.Reminder;
import app.social.SocialManager;
import app.training.Account;
import com.velrazo.croberts.mantis.R;
import androidx.appcompat.app.AppCompatActivity;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;

public class LauncherActivity extends AppCompatActivity
{
	private String logTag = "LauncherActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BuildFlags.refresh();

		// The DataController context is set to this activity here and set again in onResume.
		DataController.getInstance().context = this;

		// Update the Crashlytics user if the account is logged in
		Account account = Account.getCurrent();
		if (!account.isGuest())
			account.logCrashlyticsUser();

		PackageManager packageManager = getPackageManager();
		// Returning after finish skips the adapter lookup. Because finish is called inside
		// onCreate, the activity skips onResume, so the routing below does not run.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}

		// Check for adapter
		BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

		// The same toast and finish are used when the feature is reported but no adapter exists.
		if (bluetoothAdapter == null)
		{
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		DataController.getInstance().context = this;

		// The flag is written before SignupActivity starts, so the prompt appears at most once.
		// This activity is not finished here: when the user comes back, onResume runs again and
		// takes the other branch.
		if (!PrefsStore.getBoolean("shown_login_prompt", false) && Account.getCurrent().isGuest())
		{
			PrefsStore.putBoolean2("shown_login_prompt", true);

			startActivity(new Intent(LauncherActivity.this, SignupActivity.class));
		}
		else
		{
			Intent intent = getIntent();
			// Every time routing happens, the launch intent is first passed to the reminder
			// handler.
			Reminder.handleClick(LauncherActivity.this, intent);

			// When the social manager opens something, the "model" extra is removed from the held
			// intent and this activity stays open; a later resume passes the intent without that
			// extra.
			if (SocialManager.openFromIntent(LauncherActivity.this, intent))
			{
				intent.removeExtra("model");
			}

			else
			{
				DebugLog.logInfo(logTag, "Directing them to main");

				// Otherwise the user goes to the main screen, and finishing removes the launcher
				// from the back stack.
				startActivity(new Intent(LauncherActivity.this, MainActivity.class));
				finish();
			}
		}
	}
}
