/*
 * Package-private callback receiving a device address and a buttonPressedBit byte.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

interface ButtonListener {

    void buttonPressed(String address, byte buttonPressedBit);

}
