/*
 * Classifies a scan result by the manufacturer data stored under one vendor ID. The first two
 * bytes are read big-endian as a type and the next two as a variant. A record of at least nine
 * bytes that matches both values is recognised as one of two tag generations. A missing record or
 * missing vendor data becomes an empty array, for which both checks return false.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririvel.elements.android.app.gtag2.bleengine.scanner.ScanRecord;
import com.bririvel.elements.android.app.gtag2.bleengine.scanner.ScanResult;

import java.util.Arrays;

final class GtagManufacturerSpecificData {

    private static final byte[] EMPTY_DATA = {};
    private static final int UINT8_LENGTH = 1;
    private static final int UINT16_LENGTH = 2;
    private static final int BEACON_TYPE_OFFSET = 0;
    private static final int BEACON_TYPE_LENGTH = UINT16_LENGTH;
    private static final int VARIANT_OFFSET = 2;
    private static final int VARIANT_LENGTH = UINT16_LENGTH;
    private static final int GTAG_TYPE = 533;
    private static final int GTAG_VARIANT = 4660;
    /**
     * Both generations share the same type value and differ only in variant.
     */
    private static final int GTAG_2_TYPE = 533;
    private static final int GTAG_2_VARIANT = 256;
    private static final int GTAG_2_DATA_LENGTH = 9;
    private static final int GTAG_DATA_LENGTH = 9;
    private static final int BRIRIVEL_VENDOR_ID = 384;

    @NonNull
    private static GtagManufacturerSpecificData from(@Nullable ScanRecord scanRecord) {
        // A null record yields null bytes, which the constructor replaces with EMPTY_DATA.
        byte[] bytes = scanRecord != null ? scanRecord.getManufacturerSpecificData(BRIRIVEL_VENDOR_ID) : null;
        return new GtagManufacturerSpecificData(bytes);
    }

    @NonNull
    static GtagManufacturerSpecificData from(@NonNull ScanResult scanResult) {
        return GtagManufacturerSpecificData.from(scanResult.getScanRecord());
    }

    @NonNull
    private final byte[] data;


    private GtagManufacturerSpecificData(@Nullable byte[] data) {
        // Copies the array, so later changes to the source array cannot alter the classification.
        this.data =
                data != null ? Arrays.copyOf(data, data.length) : EMPTY_DATA;
    }

    private int type() {
        return get(this.data, BEACON_TYPE_OFFSET, BEACON_TYPE_LENGTH);
    }

    private int variant() {
        return get(this.data, VARIANT_OFFSET, VARIANT_LENGTH);
    }

    boolean isGtag2() {

        // The length check runs first, and short-circuiting keeps the four-byte header read from
        // running past a short array.
        return data.length >= GTAG_2_DATA_LENGTH && type() == GTAG_2_TYPE && variant() == GTAG_2_VARIANT;
    }

    boolean isGtag() {
        return data.length >= GTAG_DATA_LENGTH && type() == GTAG_TYPE && variant() == GTAG_VARIANT;
    }

    private static int get(@NonNull byte[] data, int offset, int length) {
        int value;
        switch (length) {
            case UINT8_LENGTH:
                value = getUint8(data, offset);
                break;
            case UINT16_LENGTH:
                value = getUint16(data, offset);
                break;
            default:
                // Only 1- and 2-byte widths are handled. Every caller here passes 2.
                throw new RuntimeException("length is not supported, length=" + length);
        }

        return value;
    }

    private static int getUint16(@NonNull byte[] data, int offset) {
        // Big-endian: the bytes 0x01 and 0xFF give (1 << 8) + 255 = 511. Masking with 255 stops
        // 0xFF from sign-extending to -1.
        return ((data[offset] & 255) << 8) + (data[offset + 1] & 255);
    }

    private static int getUint8(@NonNull byte[] data, int offset) {
        // Returns the signed byte, in the range -128 to 127, without the mask used by getUint16.
        return data[offset];
    }
}
