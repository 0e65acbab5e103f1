package com.bririvel.elements.android.app.gtag2.bleengine.scanner;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One device seen by a {@link Scanner}: wraps the platform's scan result.
 */
public final class ScanResult {

    private final android.bluetooth.le.ScanResult result;
    @Nullable
    private final ScanRecord scanRecord;

    ScanResult(@NonNull android.bluetooth.le.ScanResult result) {
        this.result = result;
        android.bluetooth.le.ScanRecord platformRecord = result.getScanRecord();
        scanRecord = platformRecord != null ? new ScanRecord(platformRecord) : null;
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return result.getDevice();
    }

    /**
     * Received signal strength in dBm.
     */
    public int getRssi() {
        return result.getRssi();
    }

    /**
     * The advertisement, or null when the platform result has none.
     */
    @Nullable
    public ScanRecord getScanRecord() {
        return scanRecord;
    }
}
