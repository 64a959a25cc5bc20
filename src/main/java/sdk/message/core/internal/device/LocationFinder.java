/*
 * Reads the last fixes the system already holds, on its own thread, and writes the first non-null
 * one into the shared one-slot array. The caller reads it after the thread ends.
 */
package sdk.message.core.internal.device;

import android.location.Location;
import android.location.LocationManager;

import io.zalvitra.message.csap.utils.LoggerUtils;

/**
 * Puts the device's last known location (GPS, else network) into location[0].
 */
public class LocationFinder extends Thread {
    private final Location[] location;
    private final LocationManager locationManager;

    public LocationFinder(Location[] location, LocationManager locationManager) {
        this.location = location;
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        try {
            // GPS is asked first and the network provider is the fallback.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location[0] = last;
                    // The first non-null fix wins. If both providers return null, location[0]
                    // keeps its earlier value.
                    return;
                }
            }
        } catch (SecurityException e) {
            // This is thrown when the app lacks location permission. The array is then left
            // unchanged.
            LoggerUtils.errorWithThrowable(LoggerUtils.tagFor(LocationFinder.class), "No location permission", e);
        }
    }
}
