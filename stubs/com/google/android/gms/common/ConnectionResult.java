/*
 * Stand-in for Google Play services (com.google.android.gms.common), which needs the Play
 * services app on the device: the result handed to a failed connection.
 */
package com.google.android.gms.common;

/**
 * Why a GoogleApiClient could not connect.
 */
public class ConnectionResult {

    /** The service that an added API needs is not on the device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
