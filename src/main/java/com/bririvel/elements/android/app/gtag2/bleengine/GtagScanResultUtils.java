/*
 * Decides whether a BLE scan result belongs to one of two tag generations, and turns a matching
 * result into a Gtag built from the device's address and name. A result qualifies only if it has a
 * scan record, its manufacturer-specific data reports that generation, and it advertises every
 * UUID in that generation's service set. isDeviceSupported also gates the newer generation behind
 * a boolean resource flag.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.content.Context;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.scanner.ScanRecord;
import com.bririvel.elements.android.app.gtag2.bleengine.scanner.ScanResult;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

final class GtagScanResultUtils {

  /**
   * A result counts as gtag2 only if it advertises all four of these UUIDs; a record that
   * advertises three of them is rejected.
   */
  private static final UUID[] GTAG_2_SERVICE_UUIDS = new UUID[]{
      UUID.fromString("00001802-0000-1000-8000-00805F9B34FB"),
      UUID.fromString("00001803-0000-1000-8000-00805F9B34FB"),
      UUID.fromString("00001804-0000-1000-8000-00805F9B34FB"),
      UUID.fromString("0000FEF5-0000-1000-8000-00805F9B34FB"),
  };

  private static final UUID[] GTAG_SERVICE_UUIDS = new UUID[]{
      UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB")
  };

  private static final String ESPRESSO_GTAG = "7C:2F:80:C0:00:E6";

  private GtagScanResultUtils() {
  }

  /**
   * The comparison is an exact string match, so the same address written in lower case would not
   * match.
   */
  static boolean isEspressoGtag(ScanResult result) {
    return result.getDevice().getAddress().equals(ESPRESSO_GTAG);
  }

  /**
   * The first generation is accepted whenever it is detected. Gtag2 is accepted only when it is
   * detected and the gtag2Supported resource is true.
   */
  static boolean isDeviceSupported(ScanResult result, Context context) {
    boolean gtag2Supported = context.getResources().getBoolean(R.bool.gtag2Supported);
    return isGtag(result) || (gtag2Supported && isGtag2(result));
  }

  static boolean isGtagOrGtag2(ScanResult result) {
    return isGtag2(result) || isGtag(result);
  }

  static boolean isGtag2(ScanResult scanResult) {
    // The validity check runs first, so the manufacturer data is only parsed for results that have
    // a scan record.
    return isScanResultValid(scanResult)
        && GtagManufacturerSpecificData.from(scanResult).isGtag2()
        && containsServices(scanResult, GTAG_2_SERVICE_UUIDS);
  }

  static boolean isGtag(ScanResult scanResult) {
    return isScanResultValid(scanResult)
        && GtagManufacturerSpecificData.from(scanResult).isGtag()
        && containsServices(scanResult, GTAG_SERVICE_UUIDS);
  }

  @NonNull
  static Gtag toGtag(@NonNull ScanResult result) {
    return Gtag.createBuilder(result.getDevice().getAddress(), result.getDevice().getName()).build();
  }

  /**
   * Returns true only if each requested UUID equals at least one advertised service UUID. Extra
   * advertised services are ignored, an empty uuids array gives true, and a null result or null
   * scan record gives false.
   */
  private static boolean containsServices(ScanResult scanResult, UUID... uuids) {
    if (scanResult == null) {
      return false;
    }
    ScanRecord scanRecord = scanResult.getScanRecord();
    if (scanRecord == null) {
      return false;
    }
    List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
    for (UUID service : uuids) {
      boolean contains = false;
      Iterator<ParcelUuid> iterator = serviceUuids.iterator();
      while (iterator.hasNext()) {
        if (iterator.next().getUuid().equals(service)) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        return false;
      }
    }
    return true;
  }

  private static boolean isScanResultValid(ScanResult scanResult) {
    return scanResult != null && scanResult.getScanRecord() != null;
  }

}
