/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and
 * its map renderer on the device: the camera changes that the app makes.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Makes camera changes.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the middle of the map to the place, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition position) {
                return new CameraPosition(latLng, position.zoom);
            }
        };
    }

    /** Sets the zoom level, keeping the middle of the map. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition position) {
                return new CameraPosition(position.target, zoom);
            }
        };
    }
}
