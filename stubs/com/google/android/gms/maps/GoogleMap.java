/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and
 * its map renderer on the device: a map that takes the camera calls and draws no tiles.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map as far as its camera goes. Camera changes take effect at once; after a change that moved
 * the camera, the idle listener is told on the main thread.
 */
public final class GoogleMap {

    /** Told when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Told of each camera position; the fragment shows it. */
    interface CameraChangeObserver {
        void onCameraChanged(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraChangeObserver observer;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean idlePending;

    GoogleMap(CameraChangeObserver observer) {
        this.observer = observer;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Where the camera looks: its target (the middle of the map) and zoom. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Reaches the same position as moveCamera; there is nothing to draw in between. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    private void apply(CameraUpdate update) {
        CameraPosition position = update.apply(cameraPosition);
        if (position.equals(cameraPosition)) {
            return;
        }
        cameraPosition = position;
        observer.onCameraChanged(position);
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(() -> {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            });
        }
    }
}
