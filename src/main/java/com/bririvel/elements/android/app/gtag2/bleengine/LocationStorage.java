/*
 * Obtains one device location through the Google Play services fused location API and writes it
 * into the Realm row of a given gtag. Each call builds its own GoogleApiClient and ReplaySubject.
 * On connection it emits the cached last location, then requests a single high-accuracy update,
 * and either that update or a 20-second timeout completes the subject. Completion disconnects the
 * client, while a connection failure or suspension completes the subject without emitting a value.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.realm.Realm;
import io.realm.RealmResults;

import rx.Observable;
import rx.functions.Actions;
import rx.subjects.ReplaySubject;

public class LocationStorage {

    private static final String TAG = "LocationStorage";
    /**
     * This value is in milliseconds. It is used both as the location request's expiration and as
     * the delay before the fallback runnable fires.
     */
    private static final long EXPIRATION_DURATION = 20000;

    private Context context;

    public LocationStorage(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty observable, and builds no client, when gtag is null or when neither fine
     * nor coarse location permission is granted; either permission is enough. Otherwise the client
     * starts connecting as soon as this method runs, not on subscription. Because the subject
     * replays, a later subscriber still receives every emitted location, and storeLocation runs
     * once per location for each subscriber.
     */
    public Observable<Location> updateLastKnownLocation(Gtag gtag) {
        if (gtag == null) {
            return Observable.empty();
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            return Observable.empty();
        }
        return getLocation().doOnNext(location -> storeLocation(gtag, location));
    }

    /**
     * Only updates an existing row. Nothing is written when no StoredGtag has this address or when
     * the location is null, which getLastLocation can return. New coordinates replace the old
     * ones, and the serialized gtag is written back with the value read before the transaction.
     */
    private void storeLocation(Gtag gtag, Location location) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<StoredGtag> storedGtagRealmResults =
            realm.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
        if (storedGtagRealmResults.size() > 0 && location != null) {
            Log.d(TAG, "Store location: " + location.getLongitude() + " : " + location.getLatitude());
            String serializedGtag = storedGtagRealmResults.first().getSerializedGtag();
            realm.executeTransaction(realm1 -> {
                // The row is looked up again through realm1 so the setters run on the object
                // belonging to the open transaction.
                StoredGtag storedGtag = realm1.where(StoredGtag.class)
                    .equalTo("address", gtag.address())
                    .findFirst();
                storedGtag.setLongitude(location.getLongitude());
                storedGtag.setLatitude(location.getLatitude());
                storedGtag.setSerializedGtag(serializedGtag);
            });
        }
        realm.close();
    }

    private ReplaySubject<Location> getLocation() {
        ReplaySubject<Location> subject = ReplaySubject.create();
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(subject);
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new OnConnectionFailedListener(subject);
        GoogleApiClient client = new GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(connectionCallbacks)
            .addOnConnectionFailedListener(connectionFailedListener)
            .build();
        // This must run before connect so that onConnected finds a non-null client.
        connectionCallbacks.setClient(client);
        client.connect();
        // The client is disconnected once the subject completes.
        subject.subscribe(Actions.empty(), Actions.empty(), client::disconnect);
        return subject;
    }

    private void startLocationUpdates(GoogleApiClient client, ReplaySubject<Location> subject) {
        // The Handler uses the looper of the thread that calls this method from onConnected, so
        // the timeout runnable runs on that same thread.
        Handler handler = new Handler();
        // This is the timeout path. For example, if the cached location L0 is emitted on
        // connection and no fix arrives within 20000 ms, this emits the then-current cached
        // location (possibly L0 again) and completes.
        Runnable runnable = () -> {
            emitLastLocation(client, subject);
            subject.onCompleted();
        };
        // Requests at most one update at a one-second interval with high accuracy, and the request
        // expires after 20 seconds.
        LocationRequest locationRequest = LocationRequest.create().setInterval(1000).setFastestInterval(1000)
            .setNumUpdates(1).setExpirationDuration(EXPIRATION_DURATION).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationListener listener = new LocationListener(handler, runnable, subject);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, listener);
            // The timeout is posted only after the request succeeds. On SecurityException the
            // subject errors and no timeout is scheduled.
            handler.postDelayed(runnable, EXPIRATION_DURATION);
        } catch (SecurityException ex) {
            subject.onError(ex);
        }
    }

    private void emitLastLocation(GoogleApiClient client, ReplaySubject<Location> subject) {
        // This skips emitting once the subject has completed, so a timeout that fires after the
        // listener has finished adds nothing.
        if (subject.hasCompleted()) {
            return;
        }
        try {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
            subject.onNext(lastLocation);
        } catch (SecurityException ex) {
            subject.onError(ex);
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        private ReplaySubject<Location> subject;
        private GoogleApiClient client;

        private ConnectionCallbacks(ReplaySubject<Location> subject) {
            this.subject = subject;
        }

        private void setClient(GoogleApiClient client) {
            this.client = client;
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // The cached location is emitted first so that subscribers get a value right away,
            // before the fresh fix arrives.
            emitLastLocation(client, subject);
            startLocationUpdates(client, subject);
        }

        @Override
        public void onConnectionSuspended(int i) {
            // A suspended connection ends the subject, which in turn triggers the disconnect.
            subject.onCompleted();
        }
    }

    private class OnConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        private ReplaySubject<Location> subject;

        private OnConnectionFailedListener(ReplaySubject<Location> subject) {
            this.subject = subject;
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // A failed connection completes the subject without emitting anything, so callers
            // simply see an empty stream rather than an error.
            subject.onCompleted();
        }
    }

    private class LocationListener implements com.google.android.gms.location.LocationListener {

        private Handler handler;
        private Runnable expiredRunnable;
        private ReplaySubject<Location> subject;

        private LocationListener(Handler handler, Runnable expiredRunnable, ReplaySubject<Location> subject) {
            this.handler = handler;
            this.expiredRunnable = expiredRunnable;
            this.subject = subject;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The completion check stops any update after completion from emitting again. The
            // pending timeout is removed either way, so the fallback runnable does not run after a
            // real fix.
            if (!subject.hasCompleted()) {
                subject.onNext(location);
                // The request asks for one update, so this is the last location.
                subject.onCompleted();
            }
            handler.removeCallbacks(expiredRunnable);
        }
    }
}
