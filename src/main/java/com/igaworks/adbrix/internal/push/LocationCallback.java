/*
 * Receives location permission outcomes and updated device locations.
 */
package com.igaworks.adbrix.internal.push;

import android.location.Location;

public interface LocationCallback {
  void onDenied();

  void onDidUpdateLocation(Location location);

  void onGranted();
}
