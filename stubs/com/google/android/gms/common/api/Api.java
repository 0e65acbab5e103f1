/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), which needs the Play
 * services app on the device: an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/**
 * An API added to a GoogleApiClient (LocationServices.API).
 */
public final class Api {
}
