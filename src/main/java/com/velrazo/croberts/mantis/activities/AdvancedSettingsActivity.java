/*
 * A settings screen that reads and writes `AppSettings` through seven on/off option grids and two
 * beep-delay seek bars, accepts feature-unlock codes typed into a text field, opens explanation
 * dialogs and the smartwatch and simulator screens, and exports training data to CSV. The export
 * work runs on a plain background thread, while an `ExportTask` polls the shared `exporter` field
 * every 50 ms to drive the progress bar; the download receiver reads the same field. `onCreate`
 * must assign the views and build every adapter before the refresh calls that select their rows.
 * The download receiver is registered in `onCreate` and unregistered in `onDestroy`, and the
 * code-delete listener is attached in `onResume` and detached in `onPause`.
 */
package com.velrazo.croberts.mantis.activities;

import android.app.DownloadManager;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.bluetooth.BleScanner;
import app.bluetooth.MantisDevice;
import app.training.Account;
import app.training.AppSettings;
import app.training.CsvExporter;
import app.ui.FeatureCodeAdapter;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;
import app.util.FeatureUnlocks;
import app.util.PrefsStore;
import app.util.Utilities;

/**
 * Acts as three listeners at once: clicks for the explain and watch buttons, seek-bar changes for
 * both delay bars, and code deletions reported by `codesAdapter`.
 */
public class AdvancedSettingsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FeatureCodeAdapter.CodeDeleteListener {

    // Two-option adapters, one per setting row
    private OptionAdapter adapterA, adapterB, adapterC, adapterD, adapterX, adapterY, adapterZ;
    /**
     * Built when the activity is constructed, so it exists before `onCreate` uses it; its delete
     * listener is only set while the activity is resumed.
     */
    private FeatureCodeAdapter codesAdapter = new FeatureCodeAdapter();
    private TextView exportCsvButton;
    private EditText featureCodeInput;
    private View watchButton, simulatorView, cantView;
    private LinearLayout exportCsvLayout;
    /**
     * Null until the first export click, and replaced on every click. The export thread,
     * `ExportTask` and `downloadReceiver` all read this field.
     */
    public CsvExporter exporter = null;
    private Handler handler = new Handler();
    /**
     * Each bar's progress is the stored delay value itself; its label shows that value and the
     * value plus 3.
     */
    private SeekBar beepDelaySeekBar, reloadBeepDelaySeekBar;
    private TextView beepDelayLabel, reloadBeepDelayLabel;
    private RelativeLayout progressView;
    private TextView progressBarText;
    private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_advanced_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
        simulatorView = findViewById(R.id.view_simulator);
        cantView = findViewById(R.id.view_cant);
        // The cant row is hidden when the current device reports `isV1`; its option grid is still
        // built and bound below.
        if (MantisDevice.getCurrent().isV1()) {
            cantView.setVisibility(View.GONE);
        }
		
		RecyclerView rv = findViewById(R.id.list_codes);
        rv.setLayoutManager(new GridLayoutManager(this, 1));
        codesAdapter.setCodes(FeatureUnlocks.getUnlockCodes());
        rv.setAdapter(codesAdapter);


        // Setup Beep Delay Seekbar
        beepDelayLabel = findViewById(R.id.beep_delay_label);
        beepDelaySeekBar = findViewById(R.id.beep_delay_seekbar);
        reloadBeepDelayLabel = findViewById(R.id.reload_beep_delay_label);
        reloadBeepDelaySeekBar = findViewById(R.id.reload_beep_delay_seekbar);

        beepDelaySeekBar.setOnSeekBarChangeListener(this);
        // Tints the track and thumb of both bars with the same red colour through `SRC_IN`, which
        // keeps each drawable's shape and replaces its colour.
        beepDelaySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        beepDelaySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        reloadBeepDelaySeekBar.setOnSeekBarChangeListener(this);
        reloadBeepDelaySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
        reloadBeepDelaySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);

        int progress = AppSettings.getInstance().getBeepDelay();
        // The listener is already attached, so a change here also reaches `onProgressChanged`. A
        // seek bar fires no callback when the value does not change, such as a stored 0, so the
        // label is still set explicitly below. For a stored 2, the label gets 2 and 5.
        beepDelaySeekBar.setProgress(progress);
        String delayMessage = String.format(getString(R.string.beep_delay_format), progress, progress + 3);
        beepDelayLabel.setText(delayMessage);

        int reloadBeepDelay = AppSettings.getInstance().getReloadBeepDelay();
        reloadBeepDelaySeekBar.setProgress(reloadBeepDelay);
        String reloadBeepDelayMessage = String.format(getString(R.string.beep_delay_format), reloadBeepDelay, reloadBeepDelay + 3);
        reloadBeepDelayLabel.setText(reloadBeepDelayMessage);

        TextView smartwatchText =  findViewById(R.id.smartwatch_text);

        // Read once at creation, so the text is not updated if the watch connects or disconnects
        // while this screen stays open.
        if (BleScanner.getInstance().connected == true) {
            smartwatchText.setText("Connected to " + BleScanner.getInstance().deviceName);
        } else {
            smartwatchText.setText("CONNECT SMARTWATCH");
        }

		featureCodeInput = findViewById(R.id.input_feature_code);
        featureCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Lower-cased before matching, so "ABC" and "abc" are tried as the same code.
				String code = s.toString().toLowerCase();
                boolean success = false;

				// Runs after every keystroke, so each prefix of the text is tried as a code. On
				// success, `setText("")` re-enters this watcher synchronously with empty text.
				// That nested call writes `ORGANIZATION_NAME` first, and this outer call writes it
				// afterwards, so the outer value is the one that stays.
				if (FeatureUnlocks.tryUnlock(code)) {
					refreshCodes();
					featureCodeInput.setText("");
					Utilities.showToast(code + " feature unlocked!");
                    success = true;
				}

                // Written on every text change: with full access it holds the field's current
                // text, otherwise an empty string.
                if (FeatureUnlocks.hasFullAccess()) {
                    PrefsStore.putString("ORGANIZATION_NAME", code);
                } else {
                    PrefsStore.putString("ORGANIZATION_NAME", "");
                }

                if (success) {
                    // The keyboard is dismissed only after a code actually unlocked something;
                    // failed prefixes leave it open for further typing.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(featureCodeInput.getWindowToken(), 0);
                }
			}
		});

        // Every explain button and the watch button go through the `onClick` switch below.
        findViewById(R.id.button_bullseye_explain).setOnClickListener(this);
        findViewById(R.id.button_autozoom_explain).setOnClickListener(this);
        findViewById(R.id.button_cant_explain).setOnClickListener(this);
        findViewById(R.id.button_army_explain).setOnClickListener(this);
        findViewById(R.id.button_issf_explain).setOnClickListener(this);
        findViewById(R.id.button_usmc_explain).setOnClickListener(this);
        watchButton = findViewById(R.id.button_watch);
        watchButton.setOnClickListener(this);

        // Grids are paired with adapters by the setting each adapter toggles, not by letter:
        // `cant_settings` shows `adapterX`, `usmc_settings` shows `adapterA`, `bullseye_settings`
        // shows `adapterB`. Keep the pairing below in step with each adapter's `setOption` call.
        RecyclerView orgSettingsA = findViewById(R.id.cant_settings);
        RecyclerView orgSettingsY = findViewById(R.id.army_settings);
        RecyclerView orgSettingsZ = findViewById(R.id.issf_settings);
        RecyclerView orgSettingsB = findViewById(R.id.usmc_settings);
        RecyclerView orgSettingsX = findViewById(R.id.bullseye_settings);
        RecyclerView orgSettingsC = findViewById(R.id.autozoom_settings);
        RecyclerView orgSettingsD = findViewById(R.id.theme_settings);

		findViewById(R.id.button_simulator_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("morgan", "Segue to sim settings");
				Intent intent = new Intent(AdvancedSettingsActivity.this, SimulatorSettingsActivity.class);
				startActivity(intent);
			}
		});

        // Each option adapter follows the same pattern: two cells, view type 4, position 1 meaning
        // on and position 0 off. A click writes the setting, then re-reads it to move the
        // highlight, so the highlight always follows the stored value. This one toggles bullseye
        // mode.
        adapterB = new OptionAdapter();
        adapterB.reset(2);
        adapterB.setViewType(4);
        adapterB.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionB(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else return getString(R.string.off);
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Toggles army qualification drills.
        adapterY = new OptionAdapter();
        adapterY.reset(2);
        adapterY.setViewType(4);
        adapterY.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionY(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else return getString(R.string.off);
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Toggles ISSF drills.
        adapterZ = new OptionAdapter();
        adapterZ.reset(2);
        adapterZ.setViewType(4);
        adapterZ.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionZ(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else return getString(R.string.off);
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Toggles the cant setting.
        adapterX = new OptionAdapter();
        adapterX.reset(2);
        adapterX.setViewType(4);
        adapterX.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionX(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else return getString(R.string.off);
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Toggles USMC qualification drills.
        adapterA = new OptionAdapter();
        adapterA.reset(2);
        adapterA.setViewType(4);
        adapterA.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionA(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else return getString(R.string.off);
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Toggles trace autozoom.
        adapterC = new OptionAdapter();
        adapterC.reset(2);
        adapterC.setViewType(4);
        adapterC.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionC(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.on);
                } else  {
                    return getString(R.string.off);
                }
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }


            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // Theme choice: position 1 is the light theme and position 0 the default one. A click also
        // restarts the task so the theme takes effect.
        adapterD = new OptionAdapter();
        adapterD.reset(2);
        adapterD.setViewType(4);
        adapterD.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public void onOptionClick(int position) {
                setOptionD(position == 1);
            }

            @Override
            public String getTitle(int position) {
                if (position == 1) {
                    return getString(R.string.light);
                } else  {
                    return getString(R.string.default_string);
                }
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return AdvancedSettingsActivity.this;
            }
        });

        // These calls go through `setSelectedIndex` on the adapters built above, and
        // `refreshCodes` uses `simulatorView` and `watchButton`, which are already found. Moving
        // this block earlier would dereference null fields.
        refreshOptionB();
        refreshOptionC();
        refreshOptionD();
        refreshOptionX();
        refreshOptionY();
        refreshOptionZ();
        refreshOptionA();
        refreshCodes();

        orgSettingsY.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsY.setAdapter(adapterY);

        orgSettingsZ.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsZ.setAdapter(adapterZ);

        orgSettingsB.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsB.setAdapter(adapterA);

        orgSettingsA.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsA.setAdapter(adapterX);

        orgSettingsX.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsX.setAdapter(adapterB);

        orgSettingsC.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsC.setAdapter(adapterC);

        orgSettingsD.setLayoutManager(new GridLayoutManager(this, 2));
        orgSettingsD.setAdapter(adapterD);
    
		// Listens for every completed download on the device, not only the export's; `onDestroy`
		// pairs this with an unregister call.
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
        exportCsvLayout = findViewById(R.id.export_csv_layout);
        exportCsvLayout.setVisibility(View.VISIBLE);
        exportCsvButton =  findViewById(R.id.export_csv_data_button);
        progressBar =  findViewById(R.id.progress_bar);
        progressBarText = findViewById(R.id.progress_bar_text);
        progressView = findViewById(R.id.progress_view);

        // The bar's range matches the 0–100 percentage that `ExportTask` publishes.
        progressBar.setMax(100);

        exportCsvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new exporter replaces any earlier one. `t.execute` runs `onPreExecute`
				// synchronously on this UI thread, which disables the button before any further
				// click can arrive.
				exporter = new CsvExporter();
				ExportTask t = new ExportTask();
		        Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
                        // A guest account exports all local data; any other account exports only
                        // that account's data.
                        Account acc = Account.getCurrent();

                        if (acc.isGuest()) {
                            exporter.exportData(AdvancedSettingsActivity.this);
                        } else {
                            exporter.exportAccountData(AdvancedSettingsActivity.this, acc);
                        }
					}
				});
		        thread.start();
		        
		        // The argument is ignored. The task ends only when the exporter started by the
		        // thread above sets `finished`.
		        t.execute(0);
			}
		});
	}

	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			// Download broadcasts that arrive before any export has started are dropped.
			if (exporter == null) return;
			DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			exporter.onDownloadComplete(dManager);
		}
	};
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with `registerReceiver` in `onCreate`; leaving a receiver registered after
	    // destruction leaks the activity.
	    unregisterReceiver(downloadReceiver);
	}

    /**
     * Reloads the unlocked code list, then shows the simulator row only when `isExternal` holds
     * and the watch button only when BLE scanning is supported. It is called again after each
     * unlock or delete, because those can change the first check.
     */
    private void refreshCodes() {
        codesAdapter.setCodes(FeatureUnlocks.getUnlockCodes());
        codesAdapter.notifyDataSetChanged();

        if (FeatureUnlocks.isExternal()) {
            simulatorView.setVisibility(View.VISIBLE);
        } else {
            simulatorView.setVisibility(View.GONE);
        }

        if (BleScanner.isBleScanSupported()) {
            watchButton.setVisibility(View.VISIBLE);
        } else {
            watchButton.setVisibility(View.GONE);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow simply closes this screen, returning to whatever activity lies
		// below it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so deletions reported while paused do not call back into this activity;
		// `onResume` reattaches it.
		codesAdapter.listener = null;
	}

    /**
     * Each refresh method maps the stored boolean onto the grid: index 1 when true, index 0 when
     * false.
     */
    private void refreshOptionY() {
        if (AppSettings.getInstance().isArmyQualEnabled()) {
            adapterY.setSelectedIndex(1);
        } else {
            adapterY.setSelectedIndex(0);
        }
    }

    private void refreshOptionZ() {
        if (AppSettings.getInstance().isIssfEnabled()) {
            adapterZ.setSelectedIndex(1);
        } else {
            adapterZ.setSelectedIndex(0);
        }
    }

	private void refreshOptionA() {
		if (AppSettings.getInstance().isUsmcQualEnabled()) {
			adapterA.setSelectedIndex(1);
		} else {
			adapterA.setSelectedIndex(0);
		}
	}

    private void refreshOptionD() {
        if (AppSettings.getInstance().isLightTheme()) {
            adapterD.setSelectedIndex(1);
        } else {
            adapterD.setSelectedIndex(0);
        }
    }

	private void refreshOptionC() {
		if (AppSettings.getInstance().isTraceAutozoom()) {
			adapterC.setSelectedIndex(1);
		} else {
			adapterC.setSelectedIndex(0);
		}
	}

	private void refreshOptionB() {
		if (AppSettings.getInstance().isBullseyeMode()) {
			adapterB.setSelectedIndex(1);
		} else {
			adapterB.setSelectedIndex(0);
		}
	}
	
	private void refreshOptionX() {
		if (AppSettings.getInstance().isCantEnabled()) {
			adapterX.setSelectedIndex(1);
		} else {
			adapterX.setSelectedIndex(0);
		}
	}

	/**
	 * Each setter stores the value first and then refreshes from storage, so the grid shows what
	 * `AppSettings` returns rather than what was clicked.
	 */
	public void setOptionZ(boolean on) {
        AppSettings.getInstance().setIssfEnabled(on);
        refreshOptionZ();
    }
	
	public void setOptionY(boolean enabled) {
        AppSettings.getInstance().setArmyQualEnabled(enabled);
		refreshOptionY();
	}

	public void setOptionA(boolean on) {
        AppSettings.getInstance().setUsmcQualEnabled(on);
		refreshOptionA();
	}

	public void setOptionC(boolean on) {
        AppSettings.getInstance().setTraceAutozoom(on);
		refreshOptionC();
	}

	public void setOptionB(boolean on) {
        AppSettings.getInstance().setBullseyeMode(on);
		refreshOptionB();
	}
	
	public void setOptionX(boolean on) {
        AppSettings.getInstance().setCantMode(on);
		refreshOptionX();
	}

    /**
     * Stores the theme and then rebuilds the activity stack so the new theme is applied.
     */
    public void setOptionD(boolean on) {
        AppSettings.getInstance().setLightTheme(on);
        refreshOptionD();

        // Rebuild the task stack so the new theme is applied
        Intent upIntent = new Intent(this, MainActivity.class);
        // `TaskStackBuilder` starts the root intent with flags that clear the current task. This
        // activity and those beneath it are replaced by `MainActivity` with a fresh copy of this
        // screen on top, both built under the new theme, and Back from the copy leads to
        // `MainActivity`.
        TaskStackBuilder.create(this)
                .addNextIntent(upIntent)
                .addNextIntent(getIntent())
                .startActivities();
    }

	@Override
	public void onDelete(String code) {
		refreshCodes();
	}

	private void showExplanation(String title, String message) {
		// Showing a dialog on a finishing activity fails because its window is going away, so the
		// request is dropped instead.
		if (isFinishing()) return;
		MessageDialog.show(getLayoutInflater(), this, title, message, null, getString(R.string.done), null, null);
	}

    @Override
    public void onClick(View v) {
		// Each explain button opens a dialog with a matching title and text resource and a single
		// done button.
		switch(v.getId()) {
        case R.id.button_bullseye_explain:
            showExplanation(getString(R.string.bullseye_mode), getString(R.string.bullseyeInfo));
            break;
        case R.id.button_autozoom_explain:
            showExplanation(getString(R.string.trace_view_autozoom), getString(R.string.trace_autozoom_info));
            break;
        case R.id.button_cant_explain:
            showExplanation(getString(R.string.cant), getString(R.string.explain_cant));
            break;
        case R.id.button_army_explain:
            showExplanation(getString(R.string.army_qual_drills), getString(R.string.explain_army_qual));
            break;
        case R.id.button_issf_explain:
            showExplanation(getString(R.string.issf_drills), getString(R.string.explain_issf));
            break;
        case R.id.button_usmc_explain:
            showExplanation(getString(R.string.usmc_qual_drills), getString(R.string.explain_usmc_qual));
            break;
        case R.id.button_watch:
            // Checked again even though `refreshCodes` hides this button when scanning is
            // unsupported; the toast covers the case where the button was still reachable.
            if (BleScanner.isBleScanSupported()) {
                startActivity(new Intent(this, WatchConnectActivity.class));
            } else {
                Utilities.showToast("Feature not available on this verison of Android");
            }
            break;
        }
    }

    /**
     * Formats the label of whichever bar changed, using the same format for both. For progress 4
     * the numbers passed are 4 and 7.
     */
    private void updateBeepDelayLabel(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        if (seekBar == beepDelaySeekBar) {
            String delayMessage = String.format(getString(R.string.beep_delay_format), progress, progress + 3);
            beepDelayLabel.setText(delayMessage);
        } else if (seekBar == reloadBeepDelaySeekBar) {
            String delayMessage = String.format(getString(R.string.beep_delay_format), progress, progress + 3);
            reloadBeepDelayLabel.setText(delayMessage);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        updateBeepDelayLabel(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves once per drag, on release, rather than on every intermediate position.
        updateBeepDelayLabel(seekBar);

        int progress = seekBar.getProgress();

        if (seekBar == beepDelaySeekBar) {
            AppSettings.getInstance().setBeepDelay(progress);
        } else if (seekBar == reloadBeepDelaySeekBar) {
            AppSettings.getInstance().setReloadBeepDelay(progress);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
        // Attached here and cleared in `onPause`, so deletion callbacks only reach a visible
        // activity.
        codesAdapter.listener = this;
	}

    //========================================================
    //EXPORT
    //========================================================

    private class ExportTask extends AsyncTask<Integer, Integer, String> {
		 
		 /**
		  * Polls the exporter every 50 ms on the task's worker thread and publishes its percentage
		  * to the UI thread. An interruption is only logged, and polling continues until
		  * `finished` is true.
		  */
		 protected String doInBackground(Integer... values) {			 
			 while (!exporter.finished) {
				 publishProgress(exporter.getProgressPercent());
				 try {
					Thread.sleep(50);
				} catch (InterruptedException e) {						
					e.printStackTrace();
				}
			 }
			 
			 return "Export Finished";
		 }
		 
		 /**
		  * Runs on the UI thread with the percentage just published; 42 sets the bar to 42 and the
		  * text to "42%".
		  */
		 protected void onProgressUpdate(Integer...values) {		  
			 super.onProgressUpdate(values);		
			 progressBar.setProgress(values[0]);
			 progressBarText.setText(values[0].toString() + "%");
		 }
		 
		 protected void onPostExecute(String value) {
			 super.onPostExecute(value);
			 
			 // make sure there's data
			 if (!exporter.hasSessions() && Account.getCurrent().isGuest()) {
				 Toast.makeText(AdvancedSettingsActivity.this, "No Guest Data", Toast.LENGTH_SHORT).show();
			 } else {
				// Toast after export
				 Toast.makeText(AdvancedSettingsActivity.this, value, Toast.LENGTH_SHORT).show();
				 // Hides the progress view, re-enables the button, and hands the finished files to
				 // `shareExports`.
				 progressView.setVisibility(View.INVISIBLE);
				 exportCsvButton.setEnabled(true);		 
				 exporter.shareExports(AdvancedSettingsActivity.this);
			 }
			 
			 // The button text is reset to "Export Data" in both branches.
			 exportCsvButton.setText("Export Data");
		 }
		 
		 /**
		  * Runs on the UI thread inside the `execute` call, before the worker starts polling. It
		  * shows the progress view and disables the button for the length of the export.
		  */
		 protected void onPreExecute() {
			 super.onPreExecute();		
			 progressView.setVisibility(View.VISIBLE);
			 exportCsvButton.setText("Exporting...");
			 exportCsvButton.setEnabled(false);
		 }
	 }
	
}
