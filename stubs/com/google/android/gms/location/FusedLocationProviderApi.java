/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app on the device: the location calls reached through LocationServices.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Locations from the device, through a connected GoogleApiClient. Both calls throw
 * SecurityException without a location permission.
 */
public interface FusedLocationProviderApi {

    /** The newest last known location of the enabled providers, or null when there is none. */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Delivers locations to the listener on the calling thread's looper (the main looper when
     * the thread has none), on the request's terms.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
