/*
 * Adds to the shared settings screen a pistol/rifle picker, a three-tab fire mode picker and extra
 * buttons. The first two fire mode tabs choose live or dry, and the third opens algorithm
 * selection. updateDeviceInfo is the main refresh: it re-enables every option, then disables or
 * forces choices for the connected device, and finally sets the fire mode highlight from the
 * current detection algorithm. Firearm settings are saved before the gun type changes and whenever
 * the screen pauses. The adapters are built in onCreate and attached to the list in onCreateView.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.training.AppSettings;
import app.training.Drill;
import app.training.Firearm;
import app.ui.OptionAdapter;
import app.util.BuildFlags;
import app.util.ThemeViews;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.AlgorithmSelectionActivity;
import com.velrazo.croberts.mantis.activities.ArsenalMakeActivity;
import com.velrazo.croberts.mantis.activities.AudioSettingsActivity;
import com.velrazo.croberts.mantis.activities.WifiConnectActivity;
import com.velrazo.croberts.mantis.modules.reminders.NotificationActivity;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

public class SettingsFragment2 extends SettingsFragment
{
    /**
     * Positions are 0 for live, 1 for dry, and 2 for the algorithm picker.
     */
    private OptionAdapter ammoTabs;
    private TextView firearmLabel;
    /**
     * Hidden by every updateDeviceInfo call and shown again only while a connected device reports
     * isX11.
     */
    private View x11Button;

    private void selectDryMode()
    {
        // Fire type 2 is the one the dry tab selects, and tab 0 uses fire type 1 for live.
        DetectionManager.getInstance().selectByFireType(2);
    }

    private void openAlgorithmSelection()
    {
        Intent intent = new Intent(getActivity(), AlgorithmSelectionActivity.class);
        startActivity(intent);
    }

    private void openWifiConnect()
    {
        Intent intent = new Intent(getActivity(), WifiConnectActivity.class);
        startActivity(intent);
    }

    /**
     * The highlight depends on the current algorithm, not on the last tab tapped. A live or dry
     * algorithm counts for tabs 0 and 1 only when it is a preset. For example, a custom live
     * algorithm highlights tab 2, and that tab's title then shows the algorithm's own label.
     */
    private void refreshAmmoTabs()
    {
        DetectionAlgorithm algorithm = DetectionAlgorithm.getCurrent();
        if (algorithm.isLive() && algorithm.preset)
        {
            ammoTabs.setSelectedIndex(0);
        }
        else if (algorithm.isDry() && algorithm.preset)
        {
            ammoTabs.setSelectedIndex(1);
        }
        else
        {
            ammoTabs.setSelectedIndex(2);
        }
    }

    private void updateFirearmLabel()
    {
        Firearm firearm = AppSettings.getInstance().getSelectedFirearm();

        if (firearm == null)
        {
            firearmLabel.setText(getString(R.string.select_firearm).toUpperCase());
        }
        else
        {
            firearmLabel.setText(firearm.getDisplayName());
        }
    }

    /**
     * The current firearm must be saved before setGunType, because getSelectedFirearm is read
     * again afterwards to get the firearm for the new type. Saved values are applied only when
     * loadSettings returns true. Device info is refreshed only when the new type has a firearm.
     */
    private void chooseFirearmType(int gunType)
    {
        AppSettings settings = AppSettings.getInstance();

        Firearm current = settings.getSelectedFirearm();
        if (current != null)
        {
            current.saveSettings(settings);
        }

        AppSettings.getInstance().setGunType(gunType);
        Firearm newFirearm = settings.getSelectedFirearm();

        if (newFirearm != null)
        {
            if (newFirearm.loadSettings())
            {
                newFirearm.applySettings(AppSettings.getInstance());
            }

            updateDeviceInfo();
        }

        updateVersionLabel();
    }

    /**
     * Keeps the picker in step with the stored gun type. If the type is neither pistol nor rifle,
     * the current selection is left as it is.
     */
    @Override
    protected void updateVersionLabel()
    {
        if (AppSettings.getInstance().isPistol())
        {
            gunAdapter.setSelectedIndex(0);
        }
        else if (AppSettings.getInstance().isRifle())
        {
            gunAdapter.setSelectedIndex(1);
        }

        updateFirearmLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        gunAdapter = new OptionAdapter();
        gunAdapter.reset(2);
        gunAdapter.setViewType(3);
        gunAdapter.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return SettingsFragment2.this.getContext();
            }

            @Override
            public Drawable getIcon(int position)
            {
                return (position == 0) ?
                        ContextCompat.getDrawable(SettingsFragment2.this.getContext(), R.drawable.pistol_button) :
                        ContextCompat.getDrawable(SettingsFragment2.this.getContext(), R.drawable.rifle_button);
            }

            @Override
            public String getTitle(int position)
            {
                return (position == 0) ? getString(R.string.Pistol) : getString(R.string.Rifle);
            }

            @Override
            public void onOptionClick(int position)
            {
                // A locked screen ignores pistol/rifle taps completely, so neither the saved
                // settings nor the gun type change.
                if (isSettingsLocked()) return;

                // 0 = pistol, 1 = rifle
                int gunType = (position == 0) ? 0 : 1;
                chooseFirearmType(gunType);
            }
        });

        ammoTabs = new OptionAdapter();
        ammoTabs.reset(3);
        ammoTabs.setViewType(1);
        ammoTabs.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return SettingsFragment2.this.getContext();
            }

            @Override
            public Drawable getIcon(int position)
            {
                // Only the first two tabs have icons. The third shows text alone.
                if (position == 0)
                {
                    return ContextCompat.getDrawable(SettingsFragment2.this.getContext(), R.drawable.bullet_live);
                }
                else if (position == 1)
                {
                    return ContextCompat.getDrawable(SettingsFragment2.this.getContext(), R.drawable.bullet_dry);
                }

                return null;
            }

            @Override
            public String getTitle(int position)
            {
                if (position == 0)
                {
                    return getString(R.string.live).toUpperCase();
                }
                else if (position == 1)
                {
                    return getString(R.string.dry).toUpperCase();
                }

                // The third tab reads MORE while a preset is active. With a custom algorithm it
                // names that algorithm.
                DetectionAlgorithm algorithm = DetectionAlgorithm.getCurrent();
                if (algorithm.preset)
                {
                    return getString(R.string.more).toUpperCase();
                }

                return algorithm.label;
            }

            @Override
            public void onOptionClick(int position)
            {
                if (position == 0)
                {
                    DetectionManager.getInstance().selectByFireType(1);
                }
                else if (position == 1)
                {
                    selectDryMode();
                }
                else
                {
                    // Only the third tab checks isSettingsLocked. The live and dry tabs switch the
                    // fire type even while actions are blocked.
                    if (isSettingsLocked()) return;
                    openAlgorithmSelection();
                }

                // Re-reads the algorithm after every tap, so a tab that could not change the mode
                // is not left highlighted.
                refreshAmmoTabs();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The inherited views are set up first. The buttons added below share this fragment's
        // onClick.
        super.initViews(view);

        x11Button = view.findViewById(R.id.button_x11);
        x11Button.setOnClickListener(this);

        RecyclerView ammoTabList = view.findViewById(R.id.ammo_settings);
        firearmLabel = view.findViewById(R.id.select_firearm);
        // The archery and shotgun apps keep their own gun type: they offer no pistol/rifle picker.
        if (!BuildFlags.hasFirearms())
        {
            view.findViewById(R.id.firearm_settings).setVisibility(View.GONE);
        }

        firearmLabel.setOnClickListener(this);
        view.findViewById(R.id.button_privacy).setOnClickListener(this);
        view.findViewById(R.id.button_notification).setOnClickListener(this);
        view.findViewById(R.id.button_explain_shot_detection).setOnClickListener(this);

        // Three columns, so the three fire mode tabs sit in one row.
        ammoTabList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ammoTabList.setAdapter(ammoTabs);

        if (AppSettings.getInstance().isLightTheme())
        {
            int color = ThemeViews.getThemeTintColor();

            updateProfileImage();
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.audio_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.advanced_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.info_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.troubleshoot_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.feedback_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.shopping_cart_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.mantis_web_icon), color);
            ThemeViews.tintImage((ImageView) view.findViewById(R.id.notification_icon), color);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saved on every pause, so changes made through the shared settings views stay with the
        // selected firearm.
        Firearm f = AppSettings.getInstance().getSelectedFirearm();
        if (f != null) f.saveSettings(AppSettings.getInstance());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Drill det = DataController.getInstance().getDetectionController();
        // A drill started remotely is ended when settings resume: recording stops, the session
        // ends, and a default drill becomes the detection controller.
        if (det.remoteStart)
        {
            DataController.getInstance().stopRecording();
            DataController.getInstance().endSession();

            DataController.getInstance().setDetectionController(Drill.createDefault());
        }
    }

    @Override
    protected void disconnectAndShowButton()
    {
        super.disconnectAndShowButton();

        // After a disconnect, a desktop class device is switched to the dry fire type, the same
        // one the dry tab picks.
        if (MantisDevice.getCurrent().isDesktopClass())
        {
            DetectionManager.getInstance().selectByFireType(2);
        }

        updateDeviceInfo();
    }

    @Override
    public void onClick(View v)
    {
        // Shared buttons are handled by the parent. Ids not listed below do nothing here.
        super.onClick(v);
        Intent intent;

        switch (v.getId())
        {
            case R.id.button_audio:
                intent = new Intent(getActivity(), AudioSettingsActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.select_firearm:
                intent = new Intent(getActivity(), ArsenalMakeActivity.class);
                startActivity(intent);
                break;

            case R.id.button_x11:
                openWifiConnect();
                break;

            case R.id.button_direction_explain:
                showErrorDialog(getString(R.string.mount_direction), getString(R.string.mountDirectionInfo));
                break;

            case R.id.button_location_explain:
                showErrorDialog(getString(R.string.mount_position), getString(R.string.mountPositionInfo));
                break;

            case R.id.button_privacy:
                openPrivacyPolicy();
                break;

            case R.id.button_notification:
                intent = new Intent(getActivity(), NotificationActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.button_explain_shot_detection:
                // The explanation dialog is shown with an empty title.
                showErrorDialog("", getString(R.string.explain_shot_detection));
                break;
        }
    }

    @Override
    protected void showDisconnectPrompt()
    {
        // Any recording in progress is ended before the belmenix opens.
        if (DataController.getInstance().recording)
        {
            DataController.getInstance().stopRecording();
            DataController.getInstance().endSession();
        }

        AppSettings.getInstance().onSettingChanged("Open Trouble Shooter");

        Intent intent = new Intent(getContext(), BelmeNixActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void updateDeviceInfo()
    {
        super.updateDeviceInfo();
        updateHandSetting();
        updateDirectionSetting();
        updatePositionSetting();
        updateFirearmLabel();

        // Hidden here and shown below only for an X11 device.
        x11Button.setVisibility(View.GONE);

        // Every option is re-enabled first, so limits from a previously connected device do not
        // carry over. Each call builds the limits again from scratch.
        gunAdapter.enableAll();
        ammoTabs.enableAll();
        positionAdapter.enableAll();
        directionAdapter.enableAll();

        // With no device connected, every option stays enabled.
        if (BluetoothRegulator.getInstance().isConnected())
        {
            // DFMX allows pistol only and BBX allows rifle only. In each case the picker is forced
            // to the allowed option.
            if (MantisDevice.getCurrent().isDfmx())
            {
                gunAdapter.setSelectedIndex(0);
                gunAdapter.disableOption(1);
            }
            else if (MantisDevice.getCurrent().isBbx())
            {
                gunAdapter.disableOption(0);
                gunAdapter.setSelectedIndex(1);
            }
            else if (MantisDevice.getCurrent().isX11())
            {
                x11Button.setVisibility(View.VISIBLE);
            }

            // This check is separate from the chain above, so a device can match both. Desktop
            // class disables the dry tab, and forces direction and position to option 0, disabling
            // the rest.
            if (MantisDevice.getCurrent().isDesktopClass())
            {
                ammoTabs.disableOption(1);

                directionAdapter.setSelectedIndex(0);
                directionAdapter.disableOption(1);

                positionAdapter.setSelectedIndex(0);
                positionAdapter.disableOption(1);
                positionAdapter.disableOption(2);
                positionAdapter.disableOption(3);
            }

            // A device that needs calibration disables the live tab, on top of any desktop class
            // limits.
            if (MantisDevice.getCurrent().needsCalibration())
            {
                ammoTabs.disableOption(0);
            }
        }

        // Every list is redrawn once, after all enable, disable and selection changes are made.
        handAdapter.notifyDataSetChanged();
        gunAdapter.notifyDataSetChanged();
        ammoTabs.notifyDataSetChanged();
        positionAdapter.notifyDataSetChanged();
        directionAdapter.notifyDataSetChanged();

        // Runs last, so the fire mode highlight follows the current algorithm even when that tab
        // was just disabled.
        refreshAmmoTabs();
    }
}
