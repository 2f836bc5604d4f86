/*
 * Hosts four tabs (train, history, groups, settings) in a FragmentTabHost, with indices 0 to 3 set
 * by the order in which they are added. MenuFragment reports taps through the TabListener methods,
 * and each handler moves both the tab host and the menu selection. While resumed, the activity is
 * DataController's navigation callback; it is set in onResume and cleared in onPause. onCreate
 * prepares the database and packet-loss monitor, syncs the account, queues session deletions and
 * registers for Amazon push when that library is present. Tab changes switch the light theme off
 * on groups and back on elsewhere if it was on at creation.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import app.activity.BaseActivity;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.PacketLossMonitor;
import app.camera.HistoryFragment;
import app.camera.IntroCourseFragment;
import app.camera.SettingsFragment2;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.groups.GroupsFragment;
import app.training.AppSettings;
import app.training.Account;
import app.training.DatabaseHelper;
import app.training.Session;
import app.training.SessionFilter;
import app.training.TeamBattleManager;
import com.amazon.device.messaging.ADM;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.MenuFragment;
import training.BaseTabFragment;
import app.util.BuildFlags;
import app.util.DebugLog;

public class MainActivity extends BaseActivity implements DataController.NavigationCallback, MenuFragment.TabListener
{
	private String logTag = "MainActivity";

	private FragmentTabHost tabHost;
	private MenuFragment menuFragment;
	
	/**
	 * Records whether the light theme was on when onCreate ran, so leaving the groups tab restores
	 * it only in that case. It is captured once; later theme changes are not seen.
	 */
	private boolean syncEnabled = false;

	@Override
	public void onGroupsSelected() {
		// Index 2 is groups. The menu selection is not changed here, so onCreate sets it
		// separately after calling this.
		tabHost.setCurrentTab(2);
	}

	@Override
	public void onTrainSelected()
	{
		// Clears the single-drill filter (-1) whenever the user returns to the train tab.
		SessionFilter.singleDrillId = -1;

		tabHost.setCurrentTab(0);

		if (menuFragment != null)
			menuFragment.setSelectedTab(0);
	}

	@Override
	public void onRetake()
	{
		// An IllegalStateException from switching tabs is logged and swallowed, so the tab and
		// menu may stay where they were.
		try
		{
			tabHost.setCurrentTab(1);

			if (menuFragment != null)
				menuFragment.setSelectedTab(1);
		}
		catch (IllegalStateException ise)
		{
			DebugLog.logError(logTag, ""+ise, ise);
		}
	}

	/**
	 * Navigation asked for by the drill list (a drill's history) and the train panel (the
	 * firearm picker); history is the tab that onRetake opens.
	 */
	public void showHistory()
	{
		onRetake();
	}

	@Override
	public void showFirearmPicker()
	{
		startActivity(new Intent(this, ArsenalMakeActivity.class));
	}

	@Override
	public void onFinish() {
		// Index 3 is the settings tab.
		tabHost.setCurrentTab(3);

		if (menuFragment != null)
			menuFragment.setSelectedTab(3);
	}

	@Override
	public void onBackPressed()
	{
		// Back on any tab other than train switches to train instead of leaving the activity.
		if (tabHost.getCurrentTab() != 0) {
			onTrainSelected();
			return;
		}

		// The train fragment is looked up by its tab tag and may consume the back press; only when
		// it declines does the default back behaviour run.
		BaseTabFragment frag = (IntroCourseFragment)getSupportFragmentManager().findFragmentByTag("train");
		if (frag != null)
		{
			if (frag.handleBackPressed())
				return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These run before super.onCreate because super.onCreate can recreate saved fragments, and
		// those fragments should find the flags, database and monitor already set up.
		BuildFlags.refresh();

		DatabaseHelper.getInstance();
		PacketLossMonitor.init();

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_main);

		tabHost = (FragmentTabHost)findViewById(R.id.tab_host);
		// setup must run before addTab; tab contents go into the standard tabcontent container.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// The order of these addTab calls defines the indices 0 to 3 used by setCurrentTab and
		// setSelectedTab throughout this class.
		tabHost.addTab(tabHost.newTabSpec("train").setIndicator(getString(R.string.train)), 
			IntroCourseFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("history").setIndicator(getString(R.string.history)), 
			HistoryFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("groups").setIndicator(getString(R.string.groups)),
				GroupsFragment.class, null);

		tabHost.addTab(tabHost.newTabSpec("settings").setIndicator(getString(R.string.settings)), 
			SettingsFragment2.class, null);

		// The menu is taken from the layout, and registering this activity makes its taps reach
		// the TabListener methods above.
		menuFragment = (MenuFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		menuFragment.setTabListener(this);

		// With the short-id flag set, the Bluetooth config uses an id length of 6.
		if (BuildFlags.useShortIds)
			BluetoothRegulator.getInstance().getConfig().setIdLength(6);

		// Update the user account details
		Account.getCurrent().sync(null);

		// Queue up any pending session deletions
		Session.queueDeletion(null);

		// Determine if the Amazon messaging library is available
		try
		{
			// Probes for the ADM class at runtime. The flag is set only if the class loads;
			// otherwise it keeps its previous value.
			Class.forName("com.amazon.device.messaging.ADM");
			BuildFlags.amazonBuild = true;
		}
		catch (ClassNotFoundException cnfe) { }

		// Amazon specific stuff
		if (BuildFlags.amazonBuild)
		{
			// Initiate registration for amazon push messages
			ADM adm = new ADM(this);
			if (adm.isSupported())
			{
				// With no registration id yet, registration is started. With an existing id, it is
				// stored as the Amazon token and logged.
				if (adm.getRegistrationId() == null)
				{
					adm.startRegister();
				}
				else
				{
					BuildFlags.amazonToken = adm.getRegistrationId();
					DebugLog.logInfo(logTag, "Amazon id: " +adm.getRegistrationId());
				}
			}
			else
			{
				DebugLog.logInfo(logTag, "ADM is not supported");
			}
		}

		syncEnabled = AppSettings.getInstance().isLightTheme();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				// Selecting groups turns the light theme off. Any other tab turns it back on only
				// if it was on at creation.
				if (s.equals("groups"))
					AppSettings.getInstance().setLightTheme(false);
				else {
					if (syncEnabled)
						AppSettings.getInstance().setLightTheme(true);
				}
			}
		});

		// Did the user open a deep link url?
		if (this.getIntent().getData() != null)
		{
			onGroupsSelected();
			menuFragment.setSelectedTab(2);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The navigation callback is cleared while paused and restored in onResume, so
		// DataController holds this activity only while it is in the foreground.
		DataController.getInstance().navigationCallback = null;
		TeamBattleManager.getTag().onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		BuildFlags.refresh();
		
		DataController.getInstance().navigationCallback = this;

		// Check if the detection algorithm for the account needs to be updated
		DetectionAlgorithm.fetchIfStale();

		TeamBattleManager.getTag().getHintRes();
	}
	
	
}
