/*
 * Abstract settings screen that ties a layout's buttons, labels and option grids to app-wide
 * singletons: AppSettings for hand, direction and mount position, Account and AccountLibrary for
 * sign-in and sync state, and BluetoothRegulator with MantisDevice for connection and device
 * details. onCreate builds the hand, direction and position adapters before any view exists.
 * initViews then binds the view fields and attaches those adapters, and it has to run before
 * onResume, which reads those fields. onResume registers the fragment as Account.syncListener and
 * as a ConnectionController listener, then repaints every section; onPause removes both and drops
 * pending handler posts. Listener and network callbacks reach views only through the activity's
 * runOnUiThread, and they return early when the fragment is detached.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.training.Account;
import app.training.AccountLibrary;
import app.training.Session;
import app.training.ConnectionController;
import app.training.AppSettings;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.ThemeViews;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.AccountLibraryActivity;
import com.velrazo.croberts.mantis.activities.AdvancedSettingsActivity;
import com.velrazo.croberts.mantis.activities.InstructionsActivity;
import com.velrazo.croberts.mantis.activities.PrivacyPolicyActivity;
import com.velrazo.croberts.mantis.activities.SignupActivity;
import com.velrazo.croberts.mantis.activities.groups.ManageProfileActivity;
import com.velrazo.croberts.mantis.modules.military.SpecialSignupActivity;
import com.velrazo.croberts.mantis.util.ApiCallback;

import org.json.JSONObject;

public abstract class SettingsFragment extends Fragment implements View.OnClickListener, Account.SyncListener, ConnectionController.Listener {
    /**
     * Not assigned in this class; a subclass can set it before initViews, which attaches it to the
     * gun_settings grid only when that grid exists in the layout.
     */
    protected OptionAdapter gunAdapter;
    /**
     * Two cells: index 0 is left-handed and index 1 is right-handed, matching both the provider's
     * titles and updateHandSetting.
     */
    protected OptionAdapter handAdapter;
    /**
     * The selection mirrors AppSettings.isBackwards: index 1 when backwards, 0 otherwise.
     */
    protected OptionAdapter directionAdapter; //Forward, Backward
    /**
     * Four cells, indices 0 to 3 for bottom, top, left and right; the same numbers are passed to
     * AppSettings.setMountLocation.
     */
    protected OptionAdapter positionAdapter;


    /**
     * View references filled by initViews; every refresh method dereferences them, so they stay
     * null until initViews has run.
     */
    protected View mantisWebButton;
    protected TextView handLabel;
    protected ImageView bluetoothIcon;
    protected TextView bluetoothText;
    protected ImageView syncIcon;
    protected TextView syncText;
    protected View accountOptions;
    protected TextView userName;
    protected ImageView changeAccountsButton;
    protected View logoutOption;
    protected ImageView userPicture;
    protected View editProfileButton;
    protected TextView appVersionLabel;
    protected TextView firmwareLabel;
    protected TextView serialNumberLabel;
    protected TextView batteryLabel;
    protected TextView modelLabel;
    /**
     * Not read in this class; showConnectDialog declares its own local tag for the dialog
     * fragment.
     */
    protected String tag = "SettingsFragment";

    /**
     * Used only for the delayed device-info refresh in setActiveSession; onPause removes all of
     * its callbacks so no refresh runs while the screen is paused.
     */
    private final Handler handler = new Handler();

    /**
     * Hook a subclass fills in; onResume calls it right after setting the app version label.
     */
    protected abstract void updateVersionLabel();
    /**
     * Hook a subclass fills in; handleTroubleshooting calls it only while a Bluetooth connection
     * exists.
     */
    protected abstract void showDisconnectPrompt();

    /**
     * Switches between two layouts based on how many accounts the library holds. With zero or one
     * account, account_options is shown and the logout row hidden. With two or more, for example
     * three, the logout row is shown along with the current username and picture.
     */
    private void refreshAccountSection() {
        Account account = Account.getCurrent();

        // Guests have no profile to edit, so the button is removed from layout rather than just
        // hidden.
        editProfileButton.setVisibility(account.isGuest() ? View.GONE : View.VISIBLE);

        if (AccountLibrary.getInstance().getAccounts().size() <= 1) {
            accountOptions.setVisibility(View.VISIBLE);
            logoutOption.setVisibility(View.GONE);
        } else {
            accountOptions.setVisibility(View.GONE);
            logoutOption.setVisibility(View.VISIBLE);
            userName.setText(account.getUsername());
            // A profile picture URL is loaded into the avatar; without one, updateProfileImage
            // sets the theme placeholder.
            if (account.hasProfilePic()) {
                ImageLoader.getInstance().displayImage(account.getProfilePicUrl(), userPicture);
            } else {
                updateProfileImage();
            }
        }

        // Shown whatever the account count, so the user can always reach the account library.
        changeAccountsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the sync row's text and tint from the time since the current account last synced;
     * guests and in-progress syncs get fixed text.
     */
    private void updateSyncStatus() {
        Account account = Account.getCurrent();
        // Guests cannot sync, so they see a gray prompt and skip the elapsed-time logic.
        if (account.isGuest()) {
            syncText.setText(R.string.sync_account_data);
            syncText.setTextColor(getResources().getColor(R.color.gray));
            syncIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);
            return;
        }

        // Elapsed milliseconds are cut to whole seconds, then each integer division truncates. For
        // example, 9000 s gives 150 minutes, 2 hours and 0 days.
        int secondsDiff = (int) ((System.currentTimeMillis() - account.getLastSyncedTime()) / 1000);
        int minutesDiff = secondsDiff / 60;
        int hoursDiff = minutesDiff / 60;
        int daysDiff = hoursDiff / 24;

        // Gray is set first so the default look is restored when the 10-minute highlight below no
        // longer applies.
        syncText.setTextColor(getResources().getColor(R.color.gray));
        syncIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.MULTIPLY);

        // While a sync is running, only the syncing label shows, and it stays gray.
        if (account.isSyncing()) {
            syncText.setText(R.string.syncing);
            return;
        }

        // Thresholds: under 60 s gives the fixed label; up to 99 minutes gives minutes; up to 47
        // hours gives hours; beyond that gives days. For example, 150 minutes fails the minutes
        // test, and 2 hours is shown. At 50 hours the text shows 2 days.
        if (secondsDiff < 60) {
            syncText.setText(R.string.last_synced_less_than_one_minute_ago);
        } else if (minutesDiff < 100) {
            syncText.setText(getResources().getQuantityString(R.plurals.minutes_elapsed, minutesDiff, minutesDiff));
        } else if (hoursDiff < 48) {
            syncText.setText(getResources().getQuantityString(R.plurals.hours_elapsed, hoursDiff, hoursDiff));
        } else {
            syncText.setText(getResources().getQuantityString(R.plurals.days_elapsed, daysDiff, daysDiff));
        }

        // From 10 minutes onward the text and icon take the theme tint to flag a stale sync; below
        // that they keep the gray set above.
        if (minutesDiff >= 10) {
            syncText.setTextColor(ThemeViews.getThemeTintColor());
            syncIcon.setColorFilter(ThemeViews.getThemeTintColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Opens the connect dialog as a child fragment under a fixed tag. The tag lookup keeps a
     * second dialog from stacking when the button is tapped again while one is showing; in that
     * case the begun transaction is dropped without a commit.
     */
    private void showConnectDialog() {
        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        String tag = "connect_mantis";
        if (getChildFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        // The back stack entry lets back navigation pop the dialog's transaction.
        ft.addToBackStack(null);
        com.velrazo.croberts.mantis.fragments.ConnectFragment df = new com.velrazo.croberts.mantis.fragments.ConnectFragment();
        df.show(ft, tag);
    }

    /**
     * Picks one of three screens. Any stored account opens the account library. With none, full
     * access opens SpecialSignupActivity, and otherwise SignupActivity opens.
     */
    private void openLogin() { //launch the sign up wizard
        if (AccountLibrary.getInstance().getAccounts().size() > 0) {
            Intent intent = new Intent(getContext(),
                    AccountLibraryActivity.class);
            (getContext()).startActivity(intent);
        } else if(FeatureUnlocks.hasFullAccess()){
            Intent autoCreate = new Intent(getContext(), SpecialSignupActivity.class);
            getContext().startActivity(autoCreate);
        }else {
            Intent intent = new Intent(getContext(),
                    SignupActivity.class);
            (getContext()).startActivity(intent);
        }
    }

    /**
     * Reached from the change-accounts button; unlike openLogin, it opens the library even when no
     * accounts are stored.
     */
    private void openAccountLibrary() {
        Intent intent = new Intent(getActivity(), AccountLibraryActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the device report, prefixed by a separator line, together with the settings report and
     * the label device_info to Utilities.sendReport.
     */
    private void sendFeedback() {
        Utilities.sendReport(getActivity(), "\n\n***********\n" + AppSettings.getInstance().buildDeviceReport(), AppSettings.getInstance().buildSettingsReport(), "device_info");
    }

    /**
     * Starts a sync of the current account; guests get a sign-in toast and no request is made.
     */
    private void syncAccount() {
        Account account = Account.getCurrent();

        if (account.isGuest()) {
            Utilities.showToast(Utilities.getStringSafe(R.string.please_signin));
            return;
        }

        account.sync(new Account.AccountCallback() {
            @Override
            public void onError(final String message) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getString(R.string.error), message);
                            // Repaints the sync row so the syncing label is replaced by elapsed
                            // time again after the failure.
                            onAccountChanged();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                DebugLog.logInfo("SettingsFragment", "Sync completed");
                // onAccountChanged posts its own UI-thread update, so no thread hop is needed
                // here.
                onAccountChanged();
            }
        });
    }

    /**
     * Troubleshooting means disconnecting when connected (through the subclass prompt) and opening
     * the connect dialog otherwise.
     */
    private void handleTroubleshooting() {
        if (BluetoothRegulator.getInstance().isConnected()) {
            showDisconnectPrompt();
        } else {
            showConnectDialog();
        }
    }

    /**
     * The label names the action the button will take: disconnect while connected, connect
     * otherwise.
     */
    private void updateBluetoothViews() {
        if (BluetoothRegulator.getInstance().isConnected()) {
            bluetoothText.setText(R.string.disconnect_bluetooth);
            bluetoothText.setTextColor(ThemeViews.getThemeTintColor());
            bluetoothIcon.setColorFilter(ThemeViews.getThemeTintColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            bluetoothText.setText(R.string.connect_bluetooth);
            bluetoothText.setTextColor(ThemeViews.getThemeTintColor());
            bluetoothIcon.setColorFilter(ThemeViews.getThemeTintColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Checks bottom, then top, then left; any other mount state selects index 3, right.
     */
    protected void updatePositionSetting() {
        if (AppSettings.getInstance().isBottomMount()) {
            positionAdapter.setSelectedIndex(0);
        } else if (AppSettings.getInstance().isTopMount()) {
            positionAdapter.setSelectedIndex(1);
        } else if (AppSettings.getInstance().isLeftMount()) {
            positionAdapter.setSelectedIndex(2);
        } else {
            positionAdapter.setSelectedIndex(3);
        }
    }

    /**
     * Keeps the text label and the grid selection in step with the one stored flag.
     */
    protected void updateHandSetting() {
        if (AppSettings.getInstance().isRightHanded()) {
            handLabel.setText(R.string.right_handed);
            handAdapter.setSelectedIndex(1);
        } else {
            handLabel.setText(R.string.left_handed);
            handAdapter.setSelectedIndex(0);
        }
    }

    protected void updateDirectionSetting() {
        if (AppSettings.getInstance().isBackwards()) {
            directionAdapter.setSelectedIndex(1);
        } else {
            directionAdapter.setSelectedIndex(0);
        }
    }

    /**
     * Adapters are built here, before any view exists, so initViews can attach them later and
     * onResume can set their selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Hand
        handAdapter = new OptionAdapter();
        handAdapter.setViewType(1);
        handAdapter.reset(2);
        handAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int position) {
                if (position == 0) {
                    return getString(R.string.left);
                } else {
                    return getString(R.string.right);
                }
            }

            @Override
            public Context getContext() {
                return SettingsFragment.this.getContext();
            }

            @Override
            public Drawable getIcon(int position) {
                if (position == 0) {
                    return ContextCompat.getDrawable(getContext(), R.drawable.hand_left_1);
                } else {
                    return ContextCompat.getDrawable(getContext(), R.drawable.hand_right_1);
                }
            }

            @Override
            public void onOptionClick(int position) {
                // Position 1 is right, anything else is left. Unlike the other two grids, this
                // click is not blocked by isSettingsLocked.
                boolean isRight = (position == 1);
                AppSettings.getInstance().setRightHanded(isRight);
                // Re-reads AppSettings so the label and highlight reflect what was stored.
                updateHandSetting();
            }
        });
        //Direction
        directionAdapter = new OptionAdapter();
        directionAdapter.setViewType(1);
        directionAdapter.reset(2);
        directionAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int position) {
                if (position == 0) {
                    return getString(R.string.forward).toUpperCase();
                } else {
                    return getString(R.string.backward).toUpperCase();
                }
            }

            @Override
            public Context getContext() {
                return SettingsFragment.this.getContext();
            }

            @Override
            public Drawable getIcon(int position) {
                // Debug builds show the direction cells without icons.
                if(BuildFlags.isDebugBuild()){
                    return null;
                }
                if (position == 0) {
                    // The icon set depends on whether the current device reports isV1; the same
                    // test picks both the forward and backward images.
                    if (MantisDevice.getCurrent().isV1()) {
                        return ContextCompat.getDrawable(getContext(), R.drawable.m_forward);
                    }else {
                        return ContextCompat.getDrawable(getContext(), R.drawable.m_forwards_x3);
                    }
                } else {
                    if (MantisDevice.getCurrent().isV1()) {
                        return ContextCompat.getDrawable(getContext(), R.drawable.m_backwards);
                    }else {
                        return ContextCompat.getDrawable(getContext(), R.drawable.m_backwards_x3);
                    }
                }
            }

            @Override
            public void onOptionClick(int position) {
                // While a desktop-class device is connected, the tap is ignored and the stored
                // direction is left unchanged.
                if (isSettingsLocked()) return;
                AppSettings.getInstance().setBackwards(position == 1);
                updateDirectionSetting();
            }
        });
        //Position
        positionAdapter = new OptionAdapter();
        positionAdapter.reset(4);
        // Four columns in initViews put all positions on one row.
        positionAdapter.setViewType(4);
        positionAdapter.setProvider(new OptionAdapter.OptionProvider() {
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
            public Context getContext() {
                return SettingsFragment.this.getContext();
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public void onOptionClick(int position) {
                if (isSettingsLocked()) return;
                // Defaults to 3 (right), so any position beyond 2 stores right; positions 0 to 2
                // map to themselves, for example a tap on position 2 stores 2.
                int mountLocation = 3;
                if (position == 0) { //Bottom
                    mountLocation = 0;
                } else if (position == 1) {
                    mountLocation = 1;
                } else if (position == 2) { //Left
                    mountLocation = 2;
                }
                AppSettings.getInstance().setMountLocation(mountLocation);
                // Re-reads AppSettings so the highlighted cell shows what was stored rather than
                // what was tapped.
                updatePositionSetting();
            }
        });


    }

    /**
     * Shows a one-button message dialog with the done label; it does nothing when the activity is
     * gone or finishing, since the dialog needs a live activity and inflater.
     */
    protected void showErrorDialog(String title, String message) {
        Activity a = getActivity();
        if (a == null || a.isFinishing()) return;
        MessageDialog.show2(
                getLayoutInflater(),
                getContext(),
                title,
                message,
                null,
                getString(R.string.done),
                null,
                null);
    }


    /**
     * The active flag is not used; connection state is read again from BluetoothRegulator inside
     * updateDeviceInfo.
     */
    @Override
    public void setConnectionActive(boolean active) {
        final Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                updateDeviceInfo();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // syncListener is a single static slot, so clearing it here stops sync callbacks to this
        // fragment while it is paused.
        Account.syncListener = null;
        ConnectionController.getInstance().removeListener(this);
        // Passing null removes every pending callback and message on this handler, including a
        // device-info refresh queued by setActiveSession.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are registered before the repaint so changes during or after it still trigger
        // an update.
        ConnectionController.getInstance().addListener(this);

        Account.syncListener = this;
        refreshAccountViews();

        // The version text is a literal formatted into a string resource rather than read from the
        // installed package.
        String appVersion = String.format(getString(R.string.app_version), "6.10.7");
        appVersionLabel.setText(appVersion);
        updateVersionLabel();
        updateHandSetting();
        updateDirectionSetting();
        updatePositionSetting();
        updateDeviceInfo();
    }

    /**
     * The session argument is not used; a change only schedules a device-info refresh one second
     * (1000 ms) later on the UI thread, where the handler then runs it.
     */
    @Override
    public void setActiveSession(Session session) {
        final Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                // Refresh the device info a second later, once the session change has settled
                handler.postDelayed(new Runnable() {
                    public void run() {
                        updateDeviceInfo();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Passes null to disconnect and repaints the Bluetooth row at once, without waiting for a
     * connection callback.
     */
    protected void disconnectAndShowButton() {
        BluetoothRegulator.getInstance().disconnect(null);
        updateBluetoothViews();
    }

    /**
     * True only while connected to a device whose isDesktopClass holds; direction and position
     * taps are ignored then.
     */
    protected boolean isSettingsLocked() {
        return BluetoothRegulator.getInstance().isConnected() && MantisDevice.getCurrent().isDesktopClass();
    }

    /**
     * One button serves both actions: disconnect immediately when connected, otherwise open the
     * connect dialog.
     */
    protected void toggleBluetooth() {
        if (BluetoothRegulator.getInstance().isConnected()) {
            disconnectAndShowButton();
        } else {
            showConnectDialog();
        }
    }

    /**
     * Binds every view field and click handler from the inflated layout. findViewById yields null
     * for ids absent from the layout, so only the audio button and the gun grid may be missing;
     * every other view is dereferenced directly.
     */
    public void initViews(View view) {
        RecyclerView pistolSettings = view.findViewById(R.id.gun_settings);
        RecyclerView handSettings = view.findViewById(R.id.hand_settings);
        RecyclerView directionSettings = view.findViewById(R.id.direction_settings);
        RecyclerView positionSettings = view.findViewById(R.id.position_settings);

        mantisWebButton = view.findViewById(R.id.button_mantis_web);


        handLabel = view.findViewById(R.id.label_hand);
        editProfileButton = view.findViewById(R.id.button_edit_profile);
        userPicture = view.findViewById(R.id.user_picture);
        bluetoothIcon = view.findViewById(R.id.bluetooth_icon);
        bluetoothText = view.findViewById(R.id.bluetooth_text);
        View bluetoothButton = view.findViewById(R.id.button_bluetooth);
        syncIcon = view.findViewById(R.id.sync_icon);
        syncText = view.findViewById(R.id.sync_text);
        View syncButton = view.findViewById(R.id.button_sync);
        userName = view.findViewById(R.id.user_name);
        accountOptions = view.findViewById(R.id.account_options);
        changeAccountsButton = view.findViewById(R.id.button_change_accounts);
        logoutOption = view.findViewById(R.id.option_logout);

        batteryLabel = view.findViewById(R.id.label_battery);
        appVersionLabel = view.findViewById(R.id.label_app_version);
        firmwareLabel = view.findViewById(R.id.label_firmware);
        serialNumberLabel = view.findViewById(R.id.label_serial_number);
        modelLabel = view.findViewById(R.id.label_model);


        view.findViewById(R.id.button_edit_profile).setOnClickListener(this);
        view.findViewById(R.id.button_advanced).setOnClickListener(this);
        View audioButton = view.findViewById(R.id.button_audio);
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }
        view.findViewById(R.id.button_troubleshooting).setOnClickListener(this);
        view.findViewById(R.id.button_feedback).setOnClickListener(this);
        view.findViewById(R.id.button_direction_explain).setOnClickListener(this);
        view.findViewById(R.id.button_location_explain).setOnClickListener(this);
        view.findViewById(R.id.button_store).setOnClickListener(this);
        mantisWebButton.setOnClickListener(this);
        view.findViewById(R.id.button_instructions).setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        view.findViewById(R.id.button_login).setOnClickListener(this);
        changeAccountsButton.setOnClickListener(this);

        // The gun grid is optional, and gunAdapter may still be null when attached here.
        if (pistolSettings != null) {
            pistolSettings.setLayoutManager(new GridLayoutManager(getContext(), 2));
            pistolSettings.setAdapter(gunAdapter);
        }
        handSettings.setLayoutManager(new GridLayoutManager(getContext(), 2));
        directionSettings.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Hand and direction use two columns; position uses four so its four cells sit on one row.
        positionSettings.setLayoutManager(new GridLayoutManager(getContext(), 4));
        handSettings.setAdapter(handAdapter);
        directionSettings.setAdapter(directionAdapter);
        positionSettings.setAdapter(positionAdapter);

    }

    /**
     * Routes each registered button to its action by view id; ids without a case fall to the
     * default and do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_edit_profile:
                Intent editProfile = new Intent(getActivity(), ManageProfileActivity.class);
                startActivity(editProfile);
                break;
            case R.id.button_advanced:
                startActivity(new Intent(getActivity(), AdvancedSettingsActivity.class));
                break;
            case R.id.button_instructions:
                startActivity(new Intent(getActivity(), InstructionsActivity.class));
                break;
            case R.id.button_troubleshooting:
                handleTroubleshooting();
                break;
            case R.id.button_feedback:
                sendFeedback();
                break;
            case R.id.button_bluetooth:
                toggleBluetooth();
                break;
            case R.id.button_sync:
                syncAccount();
                break;
            case R.id.button_mantis_web:
                openMantisWeb();
                break;
            case R.id.button_store:
                // The store page is opened through openUri, which falls back to a toast on a null
                // URI.
                openUri(Uri.parse("https://shop.example/collections/all-items"));
                break;
            case R.id.button_login:
                openLogin();
                break;
            case R.id.button_change_accounts:
                openAccountLibrary();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for a manage token and opens a redirect URI built from it. Only the presence
     * of the success key is tested, not its value; a missing key passes null to openUri, which
     * shows an error toast. openUri then moves to the UI thread for the response.
     */
    public void openMantisWeb() {
        final Account account = Account.getCurrent();
        account.requestManageToken(new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject httpJson) {
                if (httpJson.has("success")) {
                    String token = httpJson.optString("token");
                    openUri(account.buildRedirectUri(token));
                } else {
                    openUri(null);
                }
            }
        });
    }

    protected void openPrivacyPolicy() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Starts an ACTION_VIEW intent for the URI on the UI thread; a null URI shows a toast instead,
     * and a detached fragment does nothing.
     */
    public void openUri(final Uri uri) {
        final Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                if (uri != null) {
                    Intent openWeb = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(openWeb);
                } else {
                    Utilities.showToast("Unexpected error...");
                }
            }
        });
    }

    /**
     * Repaints the avatar, web button, sync row and account section from the current account.
     */
    protected void refreshAccountViews() {
        Account account = Account.getCurrent();

        // The picture is chosen here by whether a URL is null; refreshAccountSection, which runs
        // last, may set it again based on hasProfilePic.
        if (account.getProfilePicUrl() == null) {
            updateProfileImage();
        } else {
            ImageLoader.getInstance().displayImage(account.getProfilePicUrl(), userPicture);
        }


        // Guests cannot request a manage token, so the web button is hidden for them.
        mantisWebButton.setVisibility(account.isGuest() ? View.GONE : View.VISIBLE);

        updateSyncStatus();

        refreshAccountSection();
    }

    /**
     * Repaints the Bluetooth row and the model, serial, battery and firmware labels from the
     * current connection and device.
     */
    protected void updateDeviceInfo() {
        updateBluetoothViews();

        // The model name is shown only while connected; otherwise the label is removed.
        if (BluetoothRegulator.getInstance().isConnected()) {
            String brand = String.format(getString(R.string.model_settings), MantisDevice.getCurrent().getBaseName());
            modelLabel.setText(brand);
            modelLabel.setVisibility(View.VISIBLE);
        } else {
            modelLabel.setVisibility(View.GONE);

        }
        String serialNumber = AppSettings.getInstance().getSerialNumber();
        // A null or empty serial number hides its label.
        if (serialNumber == null || serialNumber.length() <= 0) {
            serialNumberLabel.setVisibility(View.GONE);
        } else {
            String serialString = String.format(getString(R.string.serial_num), serialNumber);
            serialNumberLabel.setText(serialString);
            serialNumberLabel.setVisibility(View.VISIBLE);
        }
        //Stats
        int estBatteryPer = MantisDevice.getCurrent().getBattery();
        // A negative value from getBattery hides the label. Zero and above are shown through
        // the estimated_battery format.
        if (estBatteryPer < 0) {
            batteryLabel.setVisibility(View.GONE);

        } else {
            batteryLabel.setVisibility(View.VISIBLE);
            String estimatedBatteryText = String.format(getString(R.string.estimated_battery), estBatteryPer);
            batteryLabel.setText(estimatedBatteryText);
        }
        // Firmware text appears only while connected to a device that is not V1, using the number
        // from getStatA; in every other case the label is blanked instead of hidden.
        if (BluetoothRegulator.getInstance().isConnected()) {

            if (MantisDevice.getCurrent().isV1())
                firmwareLabel.setText("");
            else {
                int firm = MantisDevice.getCurrent().getStatA();
                String firmwareText = String.format(getString(R.string.firmware_rev), firm);
                firmwareLabel.setText(firmwareText);
            }

        } else {
            firmwareLabel.setText("");
        }

    }

    /**
     * Called by Account through the static syncListener; it only repaints the sync row, on the UI
     * thread, and skips this when the fragment is detached.
     */
    @Override
    public void onAccountChanged() {
        Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() {
            public void run() {
                updateSyncStatus();
            }
        });
    }

    /**
     * Placeholder avatar for accounts without a picture, matched to the light or dark theme
     * setting.
     */
    protected void updateProfileImage() {
        if (AppSettings.getInstance().isLightTheme()) {
            userPicture.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_light));
        }else {
            userPicture.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile));
        }
    }
}
