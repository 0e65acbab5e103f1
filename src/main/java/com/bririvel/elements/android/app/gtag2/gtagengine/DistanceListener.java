/*
 * Package-private callback that receives each reported GtagDistance value.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface DistanceListener {
    void informDistance(GtagDistance distance);
}
