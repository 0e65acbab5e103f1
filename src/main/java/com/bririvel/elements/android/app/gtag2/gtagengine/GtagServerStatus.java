/*
 * Pairs a tag address with its raw server status bytes; the array is stored as given.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

class GtagServerStatus {
    public final String address;
    final byte[] status;

    GtagServerStatus(String address, byte[] status) {
        this.address = address;
        this.status = status;
    }
}
