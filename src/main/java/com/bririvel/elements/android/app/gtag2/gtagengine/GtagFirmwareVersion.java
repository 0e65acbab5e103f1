/*
 * Immutable pair of a tag address and its firmware version text, which the engine broadcasts.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

class GtagFirmwareVersion {
    public final String address;
    public final String version;

    GtagFirmwareVersion(String address, String version) {
        this.address = address;
        this.version = version;
    }
}
