/*
 * Stand-in for Google Play services' LocationServices (play-services-location is not served):
 * gives a FusedLocationProviderClient that answers from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
