/*
 * Stand-in for Google Play services (com.google.android.gms.common), which needs the Play
 * services app on the device: the result handed to a failed connection.
 */
package com.google.android.gms.common;

/**
 * Why a GoogleApiClient could not connect. The stand-in client always connects, so none is made.
 */
public class ConnectionResult {
}
