/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and
 * its map renderer on the device: a change of a map's camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera change, made by CameraUpdateFactory and applied by GoogleMap.moveCamera or
 * animateCamera.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position after this change, from the one before. */
    abstract CameraPosition apply(CameraPosition position);
}
