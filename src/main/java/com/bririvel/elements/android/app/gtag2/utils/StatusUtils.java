package com.bririvel.elements.android.app.gtag2.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Current state of the phone services the app relies on: wifi, network access and location.
 */
public final class StatusUtils {

    private StatusUtils() {
    }

    /**
     * @return true when the wifi radio is switched off
     */
    public static boolean isWifiOff(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return !wifiManager.isWifiEnabled();
    }

    /**
     * @return true when there is an active network connection (wifi or mobile); as for the
     * settings badge, a connection still being set up counts
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * @return true when neither the GPS nor the network location provider is enabled
     */
    public static boolean isLocationServiceDisabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
