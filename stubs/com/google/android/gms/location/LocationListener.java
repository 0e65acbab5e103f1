/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app on the device: the listener of requested location updates.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told each location that a request delivers.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
