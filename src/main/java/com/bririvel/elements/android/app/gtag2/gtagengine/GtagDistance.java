/*
 * Carries a tag address with a distance value from a listener to the engine, and maps RSSI to a 0
 * to 100 scale. Readings at or below -110 give 0 and at or above -40 give 100; the range between
 * follows a sixth-power curve.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

public final class GtagDistance {
    private static final double ALPHA = 6;
    private static final double DIVISOR;
    private static final double CEILING_ALPHA;
    private static final double FLOOR_ALPHA;
    private static final double FLOOR = -110;
    private static final double CEILING = -40;

    final String gtagAddress;
    final double distance;

    GtagDistance(String gtagAddress, int distance) {
        this.gtagAddress = gtagAddress;
        this.distance = distance;
    }

    // maps an RSSI value between FLOOR and CEILING onto a 0..100 scale
    public static double rssiToUiFriendlyDistance(double rssi) {
        if (rssi <= FLOOR) {
            return 0.0;
        } else if (rssi >= CEILING) {
            return 100.0;
        } else {
            // Stronger signals give higher values. At -75 this is (75^6 - 110^6) / ((40^6 - 110^6)
            // / 100), about 90, so the scale climbs quickly above the floor.
            return (Math.pow(rssi, ALPHA) - FLOOR_ALPHA) / DIVISOR;
        }
    }

    static {
        // The even power makes both terms positive. Because 110^6 is larger than 40^6, DIVISOR is
        // negative, and so is every numerator inside the range, which keeps results positive.
        FLOOR_ALPHA = Math.pow(FLOOR, ALPHA);
        CEILING_ALPHA = Math.pow(CEILING, ALPHA);
        DIVISOR = (CEILING_ALPHA - FLOOR_ALPHA) / 100.0;
    }
}
