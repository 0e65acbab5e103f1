/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), which needs the Play
 * services app on the device: an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/**
 * An API added to a GoogleApiClient (LocationServices.API), named by the platform service it
 * needs.
 */
public final class Api {

    private final String systemService;

    public Api(String systemService) {
        this.systemService = systemService;
    }

    /** The name of the platform service (Context.getSystemService) that the API reads. */
    public String getSystemService() {
        return systemService;
    }
}
