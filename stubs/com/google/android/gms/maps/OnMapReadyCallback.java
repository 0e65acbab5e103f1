/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and
 * its map renderer on the device: the callback that is handed the map.
 */
package com.google.android.gms.maps;

/**
 * Handed the map once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
