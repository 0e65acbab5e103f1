/*
 * Stand-in for Google Play services location (com.google.android.gms.location), which needs the
 * Play services app on the device: how often, how many and how long locations are wanted.
 */
package com.google.android.gms.location;

/**
 * The terms of a location update request. Unset, updates come without end, about an interval
 * (one hour) apart. Updates come from every enabled provider, satellite positioning included,
 * whatever the priority; the fastest interval and the priority are taken and not used.
 */
public final class LocationRequest {

    /** Locations as exact as the device gives: satellite positioning included. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;
    private int numUpdates = Integer.MAX_VALUE;
    private long expirationDuration = Long.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The wanted time between updates, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The shortest time between two delivered updates, in milliseconds: not used. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** The number of updates after which the request ends. */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /** The time from now after which the request ends, in milliseconds. */
    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    /** How exact the locations should be: not used. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getNumUpdates() {
        return numUpdates;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }
}
