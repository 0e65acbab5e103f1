package com.bririvel.elements.android.app.gtag2.bleengine.scanner;

import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * The advertisement of a {@link ScanResult}: wraps the platform's scan record.
 */
public final class ScanRecord {

    private final android.bluetooth.le.ScanRecord scanRecord;

    ScanRecord(@NonNull android.bluetooth.le.ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    /**
     * @param manufacturerId the vendor ID the data is advertised under
     * @return the data advertised under that vendor ID, or null when there is none
     */
    @Nullable
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return scanRecord.getManufacturerSpecificData(manufacturerId);
    }

    /**
     * The advertised service UUIDs; an empty list when none are advertised (the platform gives
     * null then).
     */
    @NonNull
    public List<ParcelUuid> getServiceUuids() {
        List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
        return serviceUuids != null ? serviceUuids : Collections.emptyList();
    }
}
