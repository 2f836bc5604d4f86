package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.core.DataController;

/**
 * Runtime permission checks and requests for Bluetooth scanning, the camera, photos and
 * notifications.
 */
public class AppPermissions {

    /**
     * What Bluetooth LE scanning and connecting need: the nearby-devices permissions from
     * Android 12, the old Bluetooth permissions before it.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    /**
     * With showReason, a permission that the user has refused before is explained in a toast
     * before it is asked for again.
     */
    public static void requestPermission(Activity activity, int requestCode, String permission, boolean showReason) {
        // This is true only after the user has refused before without choosing never to be asked
        // again.
        if (showReason && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The toast is shown just before the system dialog, not instead of it.
            Toast.makeText(activity, "This feature needs the permission that is asked for next.", Toast.LENGTH_LONG).show();
        }
        // The answer arrives in the activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The permissions that scanning for the sensor needs and that are not granted yet: location,
     * and from Android 12 the nearby-devices permissions.
     */
    public static String[] getMissingPermissions(Context context) {
        ArrayList<String> needed = new ArrayList<>();
        // Location is needed on every Android version; only the nearby-devices pair depends on the
        // version.
        needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array means everything is granted.
        return missing.toArray(new String[0]);
    }

    /**
     * Tells the user that scanning needs location access, with a button to the app's settings.
     */
    public static void showLocationSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Finding your sensor needs location and nearby devices access. Please allow them in the app's settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own details page in the system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Whether the photo library may be read, for the app's context.
     */
    public static boolean hasStoragePermission() {
        Context context = DataController.getInstance().context;
        // Without a context the answer is false.
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothEnabled(Activity activity) {
        // A phone with no Bluetooth manager or adapter reports Bluetooth as off.
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
