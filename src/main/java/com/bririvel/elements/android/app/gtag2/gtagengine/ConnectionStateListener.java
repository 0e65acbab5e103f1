/*
 * Package-private callback told when a device address connects or disconnects.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface ConnectionStateListener {
    void connected(String address);

    void disconnected(String address);
}
