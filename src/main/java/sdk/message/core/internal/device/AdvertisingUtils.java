package sdk.message.core.internal.device;

import android.content.Context;

/**
 * The device's advertising id comes from Google Play services' ad service, which this build does
 * not have (a plain stand-in): there is no id, as on a device without that service.
 */
public final class AdvertisingUtils {
    private AdvertisingUtils() {
    }

    /**
     * Always null, so callers must handle a missing id.
     */
    public static String getAdvertisingId(Context context) {
        return null;
    }
}
