package com.bririvel.elements.android.app.gtag2.gtagviewer.presenters;

/**
 * A view that shows the address of a tag's last known location.
 */
public interface LastKnownLocationView {

    /**
     * Called on the main thread with the address found for the location, or "" when there is no
     * location or no address could be found for it.
     */
    void informLastKnownLocation(String address);
}
