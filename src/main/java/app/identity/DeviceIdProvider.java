package app.identity;

import android.content.Context;

import app.device.DeviceUtils;

/**
 * IdProvider implementation that gets the device ID.
 * The ID is looked up once and cached.
 */
public class DeviceIdProvider implements IdProvider {
    private String cachedId;
    private boolean loaded = false;
    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        // The lookup runs once even when it yields null, so a null result is cached and never
        // retried.
        if (!loaded) {
            cachedId = DeviceUtils.getDeviceId(context);
            loaded = true;
        }
        return cachedId != null ? cachedId : null;
    }
}
