/*
 * Package-private callback handed a MAC string and the bytes of a failed write.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface WriteCharacteristicFailureListener {
    void informWriteCharacteristicFailure(String mac, byte[] value);
}
