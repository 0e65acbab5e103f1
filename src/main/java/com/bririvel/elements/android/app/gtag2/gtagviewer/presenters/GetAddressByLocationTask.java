package com.bririvel.elements.android.app.gtag2.gtagviewer.presenters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a location with the platform Geocoder on a background thread and hands
 * it to the view on the main thread. Each task runs once: create a new one for every lookup.
 */
@SuppressWarnings("deprecation")
public class GetAddressByLocationTask extends AsyncTask<LatLng, Void, String> {

    private static final String TAG = GetAddressByLocationTask.class.getSimpleName();
    private static final String ADDRESS_LINE_SEPARATOR = ", ";

    private Context context;
    private LastKnownLocationView view;

    public GetAddressByLocationTask withContext(Context context) {
        this.context = context;
        return this;
    }

    public GetAddressByLocationTask withView(LastKnownLocationView view) {
        this.view = view;
        return this;
    }

    /**
     * The address lines of the first Geocoder result, joined with ", ". A null location, no
     * result or a Geocoder failure gives "".
     */
    @Override
    protected String doInBackground(LatLng... locations) {
        LatLng location = locations[0];
        if (location == null) {
            return "";
        }

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
        } catch (IOException e) {
            Log.w(TAG, "Geocoder failed for " + location.latitude + "," + location.longitude, e);
            return "";
        }
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }

        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(ADDRESS_LINE_SEPARATOR);
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    @Override
    protected void onPostExecute(String address) {
        view.informLastKnownLocation(address);
    }
}
