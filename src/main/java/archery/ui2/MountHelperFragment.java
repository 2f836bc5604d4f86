/*
 * Dialog for choosing how the device is mounted: direction (forward or backward) and position
 * (bottom, top, left or right), each picked in an OptionAdapter grid. onCreate builds both
 * adapters, and their click callbacks update the local backward and position fields and move the
 * selection highlight. onResume reloads both fields from AppSettings, refreshes the status text
 * and widens the dialog window. Save writes the choices back to AppSettings only when they differ
 * from what is stored, then dismisses; cancel dismisses without saving. The public pitch and roll
 * fields are only read here, in updateStatus.
 */
package archery.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;
import app.util.DebugLog;

public class MountHelperFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Angles judged against fixed limits of 50 and 60 in updateStatus; this class never assigns
	 * them.
	 */
	public double pitch, roll;
	private TextView explainLabel;
	private TextView cancelButton;
	/**
	 * When true, the status text always shows the settings-importance message and the cancel
	 * button reads as continue.
	 */
	public boolean onboarding = false;
	/**
	 * Pending choices that reach AppSettings only through saveMount.
	 */
	private boolean backward;
	/**
	 * Position index: 0 bottom, 1 top, 2 left, 3 right, matching the titles in the position grid.
	 */
	private int position;
	private RecyclerView directionList;
	private RecyclerView positionList;
	private OptionAdapter directionAdapter;
	private OptionAdapter positionAdapter;
	private String tag = "MountHelperFragment";

	private void updateStatus() {
		// Pitch passes only when its magnitude is below 50, so 49.9 and -49.9 pass but 50 fails;
		// roll passes from -60 to 60 inclusive, so 60 passes and 60.1 fails.
		boolean pitchValid = Math.abs(pitch) < 50;
		boolean rollValid = roll >= -60 && roll <= 60;
		DebugLog.logInfo(tag, "pitch: " + pitch + " roll: " + roll);
		// Onboarding takes priority, then pitch is checked before roll, so when both are out of
		// range only the vertical message appears.
		if (onboarding) {
			explainLabel.setText(R.string.settings_importance);
		} else if (!pitchValid) {
			explainLabel.setText(R.string.detection_disabled_vertical);
		} else if (!rollValid) {
			explainLabel.setText(R.string.detection_disabled_roll);
		} else {
			explainLabel.setText(R.string.detection_valid);
		}
	}

	private void syncDirectionTabs() {
		if (backward) {
			directionAdapter.setSelectedIndex(1);
		} else {
			directionAdapter.setSelectedIndex(0);
		}
	}

	private void syncPositionTabs() {
		// Any value outside 0 to 2, such as -1 or 7, highlights the last option, index 3.
		if (position == 0) {
			positionAdapter.setSelectedIndex(0);
		} else if (position == 1) {
			positionAdapter.setSelectedIndex(1);
		} else if (position == 2) {
			positionAdapter.setSelectedIndex(2);
		} else {
			positionAdapter.setSelectedIndex(3);
		}
	}

	private void showInfo(String title, String message) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		MessageDialog.show2(getLayoutInflater(), getContext(), title, message, null, getString(R.string.done), null, null);
	}

	public void saveMount() {
		// Compares against the stored values so unchanged settings are not rewritten; dismiss runs
		// either way.
		boolean changed = backward != AppSettings.getInstance().isBackwards() || position != AppSettings.getInstance().getMountLocation();
		if (changed) {
			AppSettings.getInstance().setBackwards(backward);
			AppSettings.getInstance().setMountLocation(position);
		}
		dismiss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		directionAdapter = new OptionAdapter();
        // Direction options are index 0 for forward and any other index for backward, shown in the
        // two-column grid set up in onCreateView.
        directionAdapter.setViewType(4);
		directionAdapter.reset(2);
		directionAdapter.setProvider(new OptionAdapter.OptionProvider() {
			@Override
			public Context getContext() {
				return MountHelperFragment.this.getContext();
			}

			@Override
			public String getTitle(int forPosition) {
				if (forPosition == 0) {
					return getString(R.string.forward).toUpperCase();
				} else {
					return getString(R.string.backward).toUpperCase();
				}
			}

			@Override
			public Drawable getIcon(int forPosition) {
				return null;
			}

			@Override
			public void onOptionClick(int position) {
				// Index 1 means backward; the highlight moves right away while the setting stays
				// unsaved.
				backward = position == 1;
				syncDirectionTabs();
			}
		});
		positionAdapter = new OptionAdapter();
		positionAdapter.reset(4);
        positionAdapter.setViewType(4);
        positionAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return MountHelperFragment.this.getContext();
            }

            @Override
            public String getTitle(int position) {
                if (position == 0) {
                    return getString(R.string.bottom).toUpperCase();
                } else if (position == 1) {
                    return getString(R.string.top).toUpperCase();
                } else if (position == 2) {
					return getString(R.string.left).toUpperCase();
				}
                return getString(R.string.right).toUpperCase();
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public void onOptionClick(int position) {
				// Any index above 2 falls to 3 (right), the same as in getTitle.
				if (position == 0) {
					MountHelperFragment.this.position = 0;
				} else if (position == 1) {
					MountHelperFragment.this.position = 1;
				} else if (position == 2) {
					MountHelperFragment.this.position = 2;
				} else {
					MountHelperFragment.this.position = 3;
				}
                syncPositionTabs();
            }
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		View result = inflater.inflate(R.layout.fragment_mount_helper, parent, false);
		explainLabel = result.findViewById(R.id.label_explain);
		cancelButton = result.findViewById(R.id.button_cancel);
		result.findViewById(R.id.button_save).setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		result.findViewById(R.id.button_position_explain).setOnClickListener(this);
		result.findViewById(R.id.button_direction_explain).setOnClickListener(this);
		result.findViewById(R.id.button_position_explain).setOnClickListener(this);
		directionList = result.findViewById(R.id.direction_settings);
		positionList = result.findViewById(R.id.position_settings);
		// Two and four columns, matching reset(2) and reset(4), lay each set of options out in a
		// single row.
		directionList.setLayoutManager(new GridLayoutManager(getContext(), 2));
		positionList.setLayoutManager(new GridLayoutManager(getContext(), 4));
		directionList.setAdapter(directionAdapter);
		positionList.setAdapter(positionAdapter);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here drops unsaved choices every time the dialog resumes, so the highlights
		// always match what is stored.
		backward = AppSettings.getInstance().isBackwards();
		position = AppSettings.getInstance().getMountLocation();
		updateStatus();
		syncDirectionTabs();
		syncPositionTabs();
		if (onboarding) {
			cancelButton.setText(R.string.continue_str);
		}
        // Widens the dialog window to the full screen width; this relies on the fragment being
        // shown as a dialog, so that getDialog returns a dialog with a window.
        WindowManager.LayoutParams params =  getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_save:
				saveMount();
				break;
			case R.id.button_cancel:
				dismiss();
				break;
			case R.id.button_direction_explain:
				showInfo(getString(R.string.mount_direction), getString(R.string.mountDirectionInfo));
				break;
			case R.id.button_position_explain:
				showInfo(getString(R.string.mount_position), getString(R.string.mountPositionInfoArchery));
				break;
		}
	}
}
