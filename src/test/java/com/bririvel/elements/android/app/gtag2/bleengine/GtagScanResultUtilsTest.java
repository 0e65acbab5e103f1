/*
 * Checks which advertising devices the facade's scan offers. Each result is built from raw AD
 * structures and handed straight to the app's scan callbacks, and the addresses that the scan
 * emits are collected in order. The cases expect a device to be offered only when its services and
 * its manufacturer data belong to the same kind of tag.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.KEEPER_DATA;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.KEEPER_SERVICES;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.advertise;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.result;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanResult;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class GtagScanResultUtilsTest {

    /**
     * The first generation's battery service.
     */
    private static final byte[] GTAG_SERVICES = {3, 0x03, 0x0F, 0x18};
    /**
     * Type 533, variant 4660.
     */
    private static final byte[] GTAG_DATA = {12, (byte) 0xFF, (byte) 0x80, 0x01, 0x02, 0x15, 0x12, 0x34, 0, 0, 0, 0, 0};
    /**
     * The keeper's type and variant in 8 bytes.
     */
    private static final byte[] SHORT_KEEPER_DATA = {11, (byte) 0xFF, (byte) 0x80, 0x01, 0x02, 0x15, 0x01, 0x00, 0, 0, 0, 0};

    @Test
    public void scanOffersGtagsAndKeepersByTheirDataAndServicesOnly() {
        // Used without @Rule here, only for its security provider setup and the Bluetooth state.
        final AppHost host = new AppHost();
        host.setBluetooth(true);
        final List<String> offered = new ArrayList<>();
        // The list is read right after unsubscribing, so every result must reach it during
        // advertise().
        final Subscription scan = GtagApplication.getGtagApiFacade().scan(-80, 20, TimeUnit.SECONDS)
                .subscribe(gtag -> offered.add(gtag.address()));

        // Of the six, only 01 (tag services and tag data) and 06 (keeper services and keeper data)
        // match; 02 has the keeper's data one byte short, 03 and 04 mix the two kinds, and 05
        // advertises nothing at all.
        advertise(result("C0:00:00:00:00:01", -60, GTAG_SERVICES, GTAG_DATA));
        advertise(result("C0:00:00:00:00:02", -60, KEEPER_SERVICES, SHORT_KEEPER_DATA));
        advertise(result("C0:00:00:00:00:03", -60, GTAG_SERVICES, KEEPER_DATA));
        advertise(result("C0:00:00:00:00:04", -60, KEEPER_SERVICES, GTAG_DATA));
        advertise(result("C0:00:00:00:00:05", -60));
        advertise(result("C0:00:00:00:00:06", -60, KEEPER_SERVICES, KEEPER_DATA));
        scan.unsubscribe();

        // Offered in the order advertised.
        assertEquals(List.of("C0:00:00:00:00:01", "C0:00:00:00:00:06"), offered);
    }

    @Test
    public void scanOffersAKeeperThatAdvertisesNoName() {
        new AppHost().setBluetooth(true);
        final List<String> offered = new ArrayList<>();
        final Subscription scan = GtagApplication.getGtagApiFacade().scan(-80, 20, TimeUnit.SECONDS)
                .subscribe(gtag -> offered.add(gtag.address()));
        final ScanResult nameless = result("C0:00:00:00:00:07", -60, KEEPER_SERVICES, KEEPER_DATA);
        // result() always names the device, so the name is taken away afterwards.
        shadowOf(nameless.getDevice()).setName(null);
        advertise(nameless);
        scan.unsubscribe();

        assertEquals(List.of("C0:00:00:00:00:07"), offered);
    }
}
