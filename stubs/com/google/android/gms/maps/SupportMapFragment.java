/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and
 * its map renderer on the device: a plain fragment whose map takes the camera calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Locale;

/**
 * A fragment with one GoogleMap. Its view draws no map; it shows the camera's target and zoom.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this::showCamera);
    private TextView cameraView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraView = new TextView(inflater.getContext());
        cameraView.setGravity(Gravity.CENTER);
        cameraView.setBackgroundColor(0xFFE5E3DF);
        showCamera(map.getCameraPosition());
        return cameraView;
    }

    @Override
    public void onDestroyView() {
        cameraView = null;
        super.onDestroyView();
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private void showCamera(CameraPosition position) {
        if (cameraView != null) {
            cameraView.setText(String.format(Locale.US, "%.5f, %.5f (zoom %.0f)",
                    position.target.latitude, position.target.longitude, position.zoom));
        }
    }
}
