/*
 * Two-valued Bluetooth availability state reported to users of the engine.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

public enum BleState {
    ENABLED, DISABLED;
}
