/*
 * Immutable pair of a tag address and its production date text, which the engine broadcasts.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

class GtagProductionDate {
    public final String address;
    public final String date;

    GtagProductionDate(String address, String date) {
        this.address = address;
        this.date = date;
    }
}
