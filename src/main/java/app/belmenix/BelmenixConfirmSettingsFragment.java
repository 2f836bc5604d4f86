/*
 * Collects four answers (gun, ammo, mount direction, mount position) through four OptionAdapter
 * grids, then checks them against AppSettings once all four are set. Each grid's provider supplies
 * an icon and a title for each index. On a click, the provider stores a code in one of the
 * selected fields, pushes it back into the adapter through the matching update method, and calls
 * validateSettings. The selected fields start at -1, which the update methods and validateSettings
 * treat as unset, so validation does nothing until the last answer arrives. onResume replays the
 * four update methods, and results reach the host only when it is a BelmeNixActivity.
 */
package app.belmenix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import app.bluetooth.MantisDevice;
import app.util.ResourceUtils;
import app.training.AppSettings;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;

import java.util.ArrayList;

/**
 * Step of the belmenix where the user states gun type, ammo, mount direction and mount
 * position; once all four are chosen they are compared with AppSettings and either the activity
 * moves on or a list of mismatch messages is shown.
 */
public class BelmenixConfirmSettingsFragment extends Fragment {

    /**
     * There is one adapter per question. All four are built in onCreate, which runs before
     * onCreateView attaches them to their lists.
     */
    protected OptionAdapter gunSettingsOptions;
    protected OptionAdapter positionOptions;
    protected OptionAdapter directionOptions;
    protected OptionAdapter ammoOptions;
    private String tag = "BelmenixConfirmSettingsFragment";
    // 0 = pistol, 1 = rifle
    private int selectedGunMode = -1;
    // 1 = live fire, 2 = dry fire, 3 = CO2
    private int selectedAmmoMode = -1;
    // 0 = forward, 1 = backward
    private int selectedDirection = -1;
    // 0 = bottom, 1 = top, 2 = left, 3 = right
    private int selectedPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two options, 0 pistol and 1 rifle, shown in the two-column grid set up in onCreateView.
        gunSettingsOptions = new OptionAdapter();
        gunSettingsOptions.setSelectedIndex(selectedGunMode);
        gunSettingsOptions.reset(2);
        gunSettingsOptions.setViewType(3);
        // The adapter calls back into this provider for each option index. requireContext inside
        // it throws if the fragment is not attached when a callback runs.
        gunSettingsOptions.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return requireContext();
            }

            @Override
            public Drawable getIcon(int optionIndex) {
                Drawable optionIcon;
                // Any index other than 0 gets the rifle icon, so index 1 and any larger index look
                // the same.
                if (optionIndex == 0) {
                    optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.pistol_button);
                } else {
                    optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.rifle_button);
                }
                return optionIcon;
            }

            @Override
            public String getTitle(int optionIndex) {
                String value;
                if (optionIndex == 0) {
                    value = getString(R.string.Pistol);
                } else {
                    value = getString(R.string.Rifle);
                }

                return value;
            }

            @Override
            public void onOptionClick(int optionIndex) {
                // Stores the same 0/1 code as the index, and any non-zero index counts as rifle.
                if(optionIndex == 0) {
                    selectedGunMode = 0;
                } else {
                    selectedGunMode = 1;
                }
                // The adapter is updated before validation, because validation may move the
                // activity on or show errors.
                updateGunSelection();
                validateSettings();
            }
        });

        // Three options in the order live, dry, CO2, matched by the three-column grid in
        // onCreateView.
        ammoOptions = new OptionAdapter();
        ammoOptions.reset(3);
        ammoOptions.setSelectedIndex(selectedAmmoMode);
        ammoOptions.setViewType(1);
        ammoOptions.setProvider(new OptionAdapter.OptionProvider() {

            @Override
            public Context getContext() {
                return requireContext();
            }

            @Override
            public Drawable getIcon(int optionIndex) {
                Drawable optionIcon;
                if (optionIndex == 0) {
                    optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.bullet_live);
                } else if(optionIndex == 1) {
                    optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.bullet_dry);
                } else {
                    optionIcon = ResourceUtils.getDrawable(getContext(), R.drawable.bullet_co2);
                }

                return optionIcon;
            }

            @Override
            public String getTitle(int optionIndex) {
                String value;
                if (optionIndex == 0) {
                    // toUpperCase() without arguments uses the default locale to upper-case the
                    // title.
                    value = getString(R.string.live).toUpperCase();
                } else if(optionIndex == 1){
                    value = getString(R.string.dry).toUpperCase();
                } else {
                    value = getString(R.string.co2).toUpperCase();
                }

                return value;
            }

            @Override
            public void onOptionClick(int optionIndex) {
                // Index 0 becomes code 1, 1 becomes 2 and anything else 3, so the stored code is
                // the index plus one, as validateSettings compares it with getActivePacketMode().
                if(optionIndex == 0) {
                    selectedAmmoMode = 1;
                } else if(optionIndex == 1) {
                    selectedAmmoMode = 2;
                } else {
                    selectedAmmoMode = 3;
                }
                updateAmmoSelection();
                validateSettings();
            }
        });

        // Two options, forward at 0 and backward at 1, whose icons depend on the current device.
        directionOptions = new OptionAdapter();
        directionOptions.setSelectedIndex(selectedDirection);
        directionOptions.setViewType(1);
        directionOptions.reset(2);
        directionOptions.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return requireContext();
            }

            @Override
            public Drawable getIcon(int optionIndex) {
                Drawable optionIcon;
                if (optionIndex == 0) {
                    // MantisDevice.getCurrent() is read on every icon request, so the icon set
                    // follows whichever device is current when the list binds its rows.
                    if (MantisDevice.getCurrent().isV1()) {
                        optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.m_forward);
                    } else {
                        optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.m_forwards_x3);
                    }
                } else {
                    if (MantisDevice.getCurrent().isV1()) {
                        optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.m_backwards);
                    } else {
                        optionIcon = ResourceUtils.getDrawable(requireContext(), R.drawable.m_backwards_x3);
                    }
                }

                return optionIcon;
            }

            @Override
            public String getTitle(int optionIndex) {
                String value;
                if (optionIndex == 0) {
                    value = getString(R.string.forward).toUpperCase();
                } else {
                    value = getString(R.string.backward).toUpperCase();
                }

                return value;
            }

            @Override
            public void onOptionClick(int optionIndex) {
                // The index is stored unchanged, so the direction code is 0 for forward and 1 for
                // backward.
                selectedDirection = optionIndex;
                updateDirectionSelection();
                validateSettings();
            }
        });

        // Four text-only options in the order bottom, top, left, right, shown in a four-column
        // grid.
        positionOptions = new OptionAdapter();
        positionOptions.reset(4);
        positionOptions.setSelectedIndex(selectedPosition);
        positionOptions.setViewType(4);
        positionOptions.setProvider(new OptionAdapter.OptionProvider() {

            @Override
            public Context getContext() {
                return requireContext();
            }

            @Override
            public Drawable getIcon(int optionIndex) {
                // Positions have no icon; only their titles tell them apart.
                return null;
            }

            @Override
            public String getTitle(int optionIndex) {
                String value;
                if (optionIndex == 0) {
                    value = getString(R.string.bottom).toUpperCase();
                } else if(optionIndex == 1){
                    value = getString(R.string.top).toUpperCase();
                } else if(optionIndex == 2) {
                    value = getString(R.string.left).toUpperCase();
                } else {
                    value = getString(R.string.right).toUpperCase();
                }

                return value;
            }

            @Override
            public void onOptionClick(int optionIndex) {
                // Indices above 3 fall into the last branch and are stored as 3, right.
                if(optionIndex == 0) {
                    selectedPosition = 0;
                } else if(optionIndex == 1) {
                    selectedPosition = 1;
                } else if(optionIndex == 2) {
                    selectedPosition = 2;
                } else {
                    selectedPosition = 3;
                }
                updatePositionSelection();
                validateSettings();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View ui = inflater.inflate(R.layout.fragment_belmenix_confirm_settings, container, false);

        RecyclerView gunSettingsList = ui.findViewById(R.id.gun_settings);
        RecyclerView ammoList = ui.findViewById(R.id.ammo_settings);
        RecyclerView directionList = ui.findViewById(R.id.direction_settings);
        RecyclerView positionList = ui.findViewById(R.id.position_settings);

        // Each span count equals its adapter's option count (2, 3, 2, 4), so with one span per
        // item every question's options sit on a single row.
        gunSettingsList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        ammoList.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        directionList.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        positionList.setLayoutManager(new GridLayoutManager(requireContext(), 4));

        gunSettingsList.setAdapter(gunSettingsOptions);
        ammoList.setAdapter(ammoOptions);
        directionList.setAdapter(directionOptions);
        positionList.setAdapter(positionOptions);

        return ui;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored choices to the adapters after the fragment returns to the
        // foreground. Each call returns at once for a question still at -1.
        updateGunSelection();
        updateAmmoSelection();
        updateDirectionSelection();
        updatePositionSelection();
    }

    /**
     * Hands the mismatch list to the host, and does nothing when the fragment is detached or the
     * host is another activity.
     */
    private void reportErrors(ArrayList<String> errors) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).showErrors(errors);
        }
    }

    /**
     * Advances the host's flow, and like reportErrors it is silent when detached or hosted
     * elsewhere.
     */
    private void proceed() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).nextStep();
        }
    }

    /**
     * Maps the code back to an index: 1 selects the backward option and any other set code selects
     * forward.
     */
    protected void updateDirectionSelection() {
        if(selectedDirection == -1) {
            return;
        }

        if(selectedDirection == 1) {
            directionOptions.setSelectedIndex(1);
        } else {
            directionOptions.setSelectedIndex(0);
        }
    }

    /**
     * Converts the 1-based ammo code back to the 0-based index: 1 to 0, 2 to 1, anything else to
     * 2.
     */
    protected void updateAmmoSelection() {
        if(selectedAmmoMode == -1) {
            return;
        }

        if(selectedAmmoMode == 1) {
            ammoOptions.setSelectedIndex(0);
        } else if(selectedAmmoMode == 2) {
            ammoOptions.setSelectedIndex(1);
        } else {
            ammoOptions.setSelectedIndex(2);
        }
    }

    /**
     * Code 0 selects pistol and any other set code selects rifle.
     */
    protected void updateGunSelection() {
        if(selectedGunMode == -1) {
            return;
        }

        if(selectedGunMode == 0) {
            gunSettingsOptions.setSelectedIndex(0);
        } else {
            gunSettingsOptions.setSelectedIndex(1);
        }
    }

    /**
     * Position codes equal the indices 0 to 3, and a code above 3 selects the last option.
     */
    protected void updatePositionSelection() {
        if(selectedPosition == -1) {
            return;
        }

        if(selectedPosition == 0) {
            positionOptions.setSelectedIndex(0);
        } else if(selectedPosition == 1) {
            positionOptions.setSelectedIndex(1);
        } else if(selectedPosition == 2) {
            positionOptions.setSelectedIndex(2);
        } else {
            positionOptions.setSelectedIndex(3);
        }
    }

    /**
     * Runs after every click but acts only once all four answers are set. A rifle choice on an
     * extended-feature device while BelmeNix is in HDA mode shows a dialog and stops, so no
     * mismatch list is built. Otherwise each answer is compared with its AppSettings value, and
     * each mismatch adds one message, so one run can report up to four. With no mismatch the host
     * moves on.
     */
    private void validateSettings() {
        AppSettings settings = AppSettings.getInstance();

        // An unset answer ends validation quietly, and later clicks on the remaining grids call
        // this method again.
        if(selectedGunMode == -1) {
            return;
        } else if(selectedAmmoMode == -1) {
            return;
        } else if(selectedDirection == -1) {
            return;
        } else if(selectedPosition == -1) {
            return;
        }

        // HDA is not available with rifle mode on devices with extended features
        boolean duePistolHDAWarning = BelmeNix.getInstance().hdaMode && selectedGunMode == 1 &&
                MantisDevice.getCurrent().hasExtendedFeatures();
        if(duePistolHDAWarning) {
            showDialog(getString(R.string.right), getString(R.string.no_hda_rifle));
            return;
        }

        // Gun and position codes are compared with the settings directly, ammo uses its 1-based
        // code, and direction is reduced to a boolean first.
        ArrayList<String> errors = new ArrayList<>();
        // Example: selecting rifle (1) while getGunType() returns 0 adds the rifle message.
        if(selectedGunMode != settings.getGunType()) {
            if(selectedGunMode == 0) {
                errors.add("You have selected Pistol, but your settings currently have Rifle mode selected. You can fix this in the settings tab.");
            } else {
                errors.add("You have selected Rifle, but your settings currently have Pistol mode selected. You can fix this in the settings tab.");
            }
        }

        // Example: tapping Dry (index 1) stores 2, so a getActivePacketMode() of 1 adds the dry
        // fire message.
        if(selectedAmmoMode != settings.getActivePacketMode()) {
            if(selectedAmmoMode == 1) {
                errors.add("You have selected Live Fire, but your settings do not have a Live Fire Shot Detection Mode enabled. You can fix this in the settings tab under \"Shot Detection Mode.\"");
            } else if(selectedAmmoMode == 2) {
                errors.add("You have selected Dry Fire, but your settings do not have a Dry Fire Shot Detection Mode enabled. You can fix this in the settings tab under \"Shot Detection Mode.\"");
            } else {
                errors.add("You have selected CO2, but your settings do not have a CO2 Shot Detection Mode enabled. You can fix this in the settings tab under \"Shot Detection Mode.\"");
            }
        }

        // The message names the chosen position, not the one held in settings.
        if(selectedPosition != settings.getMountLocation()) {
            if(selectedPosition == 1) {
                errors.add("You have selected TOP mount, but your settings have a different mount location selected. You can fix this in the settings tab under \"Mount Location\"");
            } else if(selectedPosition == 0) {
                errors.add("You have selected BOTTOM mount, but your settings have a different mount location selected. You can fix this in the settings tab under \"Mount Location.\"");
            } else if(selectedPosition == 2) {
                errors.add("You have selected LEFT mount, but your settings have a different mount location selected. You can fix this in the settings tab under \"Mount Location.\"");
            } else {
                errors.add("You have selected RIGHT mount, but your settings have a different mount location selected. You can fix this in the settings tab under \"Mount Location.\"");
            }
        }

        // A chosen direction that differs from the settings, either way round, adds a message.
        boolean isBackwards = selectedDirection == 1;
        if(isBackwards != settings.isBackwards()) {
            if(isBackwards) {
                errors.add("You have selected BACKWARD mount, but your settings have Forward Mount selected. You can fix this in the settings tab.");
            } else {
                errors.add("You have selected FORWARD mount, but your settings have Backward Mount selected. You can fix this in the settings tab.");
            }
        }

        // No mismatches means the activity moves on to the next belmenix step.
        if(errors.size() == 0) {
            proceed();
            return;
        }

        // Messages reach the host in the order gun, ammo, position, direction.
        reportErrors(errors);
    }

    /**
     * Posts the dialog to the UI thread so callers on any thread can use it. It does nothing if
     * the fragment has no activity at call time.
     */
    public void showDialog(final String title, final String explanation) {
        final Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity captured before posting is the one passed to the dialog.
                MessageDialog.show2(getLayoutInflater(), activity, title, explanation, null,
                        getString(R.string.okay), null, null);
            }
        });
    }
}
