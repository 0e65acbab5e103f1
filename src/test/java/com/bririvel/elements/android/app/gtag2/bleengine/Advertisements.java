package com.bririvel.elements.android.app.gtag2.bleengine;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

/**
 * Plays devices that advertise to the platform's BLE scanner: hands scan results built from raw
 * advertising data to the scan callbacks that the app registered.
 */
public final class Advertisements {

    /**
     * The keeper's four services as a complete list of 16-bit UUIDs.
     */
    public static final byte[] KEEPER_SERVICES = {9, 0x03, 0x02, 0x18, 0x03, 0x18, 0x04, 0x18, (byte) 0xF5, (byte) 0xFE};
    /**
     * Manufacturer data under vendor 384 (0x0180, little-endian): type 533, variant 256, 9 bytes.
     */
    public static final byte[] KEEPER_DATA = {12, (byte) 0xFF, (byte) 0x80, 0x01, 0x02, 0x15, 0x01, 0x00, 0, 0, 0, 0, 0};

    private Advertisements() {
    }

    /**
     * Hands the result to every running scan.
     */
    public static void advertise(ScanResult result) {
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * A scan result of a named device advertising the given AD structures (length, type, data),
     * or no advertisement at all when none are given.
     */
    public static ScanResult result(String address, int rssi, byte[]... structures) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Keeper");
        if (structures.length == 0) {
            return new ScanResult(device, null, rssi, 0);
        }
        int length = 0;
        for (byte[] structure : structures) {
            length += structure.length;
        }
        final byte[] advertising = new byte[length];
        int offset = 0;
        for (byte[] structure : structures) {
            System.arraycopy(structure, 0, advertising, offset, structure.length);
            offset += structure.length;
        }
        try {
            // The platform's parser is hidden API.
            final ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                    .invoke(null, (Object) advertising);
            return new ScanResult(device, record, rssi, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
