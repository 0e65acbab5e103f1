/*
 * Package-private callback that receives a reported GtagFirmwareVersion value.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface FirmwareVersionListener {
    void informFirmwareVersion(GtagFirmwareVersion firmwareVersion);
}
