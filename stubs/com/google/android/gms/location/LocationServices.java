/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app on the device: the location API, read from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The location API: LocationServices.API to build a GoogleApiClient with, FusedLocationApi to
 * ask it for locations. Locations come from the platform LocationManager's enabled providers.
 */
public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new PlatformLocationApi();

    private LocationServices() {
    }

    private static final class PlatformLocationApi implements FusedLocationProviderApi {

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = locationManager(client);
            Location newest = null;
            // Unlike Play services, which answers from its fused provider, this stub returns the
            // fix with the latest time among the platform's enabled providers.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           LocationListener listener) {
            LocationManager locationManager = locationManager(client);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Request updates = new Request(locationManager, request, listener);
            // Each enabled provider is registered on its own, so their fixes interleave and each
            // one counts toward the update number, where Play services delivers one fused stream.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, updates, looper);
            }
            if (request.getExpirationDuration() < Long.MAX_VALUE) {
                new Handler(looper).postDelayed(updates::end, request.getExpirationDuration());
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet");
            }
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /** One request: passes locations on until it has given its number or has expired. */
    private static final class Request implements android.location.LocationListener {

        private final LocationManager locationManager;
        private final LocationRequest request;
        private final LocationListener listener;
        private int delivered;
        private boolean ended;

        Request(LocationManager locationManager, LocationRequest request, LocationListener listener) {
            this.locationManager = locationManager;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (ended) {
                return;
            }
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                end();
            }
            listener.onLocationChanged(location);
        }

        void end() {
            if (!ended) {
                ended = true;
                locationManager.removeUpdates(this);
            }
        }
    }
}
