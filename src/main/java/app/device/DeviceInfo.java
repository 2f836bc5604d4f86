package app.device;

import android.os.Build;

/**
 * Describes the phone the app runs on, for support reports and the sync payload.
 */
public class DeviceInfo {

    /**
     * Maker and model, e.g. "Google Pixel 7"; the maker is left out when the model already
     * names it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Case is ignored, so maker "samsung" with model "Samsung Galaxy" gives "Samsung Galaxy".
        // An empty maker matches every model, so then the model alone is returned.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Device name with the Android version and API level.
     */
    public static String getDeviceInfo() {
        return getDeviceName() + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")";
    }

    private static String capitalize(String s) {
        // Guards charAt(0), which would throw on an empty maker or model.
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
