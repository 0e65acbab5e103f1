/*
 * Tests the gtag page shown in GtagPageViewerActivity without Bluetooth. The engine's side is
 * played by ServiceBroadcaster notifications for range, distance, write failures and firmware. The
 * page's requests to the engine are read back as the actions of the services it started. RxJava
 * computation timers run on a TestScheduler that the test advances by hand, and PlaceGeocoder
 * shadows the Geocoder. Each test stores one keeper first, may change its stored data or range
 * before the page opens, and then checks the views of the first page.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.LocationStorage;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ServiceBroadcaster;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GtagPageFragmentTest.PlaceGeocoder.class)
public class GtagPageFragmentTest {

    /**
     * These coordinates are stored as the keeper's place in the map test; the map's text shows
     * them with five decimals.
     */
    private static final double LATITUDE = 52.5163;
    private static final double LONGITUDE = 13.3777;

    /** A Geocoder that knows one place: the stored location. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matched by exact equality, so any other coordinates get an empty list.
            if (latitude != LATITUDE || longitude != LONGITUDE) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, "Pariser Platz 1");
            address.setAddressLine(1, "10117 Berlin");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Reads host in its initializer, which works because field initializers run in textual order
     * and host is declared above.
     */
    private final Application app = host.app();
    private final ServiceBroadcaster engine = ServiceBroadcaster.create(app);
    /**
     * Advanced only by the tests themselves, so the page's delayed steps run exactly when a test
     * moves it.
     */
    private final TestScheduler timers = new TestScheduler();
    private final Gtag keeper = new Gtag.Builder("AA:BB:CC:DD:EE:01", "Bririvel keeper").withName("Keys").build();
    private View page;

    @Before
    public void putKeeper() {
        // Set before the keeper is stored, so every computation timer in the test uses the manual
        // clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timers);
        GtagApplication.getGtagApiFacade().putGtag(keeper);
        host.idle();
    }

    @After
    public void resetTimers() {
        RxJavaHooks.reset();
    }

    private ActivityController<GtagPageViewerActivity> openPage() {
        ActivityController<GtagPageViewerActivity> pages = Robolectric.buildActivity(GtagPageViewerActivity.class).setup();
        GtagPageViewerActivity activity = pages.get();
        // Settled before the page is read, so the adapter's first fragment has its view.
        settle();
        page = ((GtagPageAdapter) activity.viewPager.getAdapter()).getItem(0).getView();
        return pages;
    }

    /** Runs the main looper on past the fades. */
    private void settle() {
        // The first idle runs pending work, one second of main looper time passes the fades, and
        // the last idle runs what those delayed tasks posted.
        host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.idle();
    }

    /** The actions of the requests that the app sent to the engine since the last call. */
    private List<String> requests() {
        List<String> actions = new ArrayList<>();
        // Drains the queue of started services, so a call whose result is discarded just clears
        // earlier requests.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void showsRangeAndPictureAndRingsTheKeeperShowingSmoothedDistances() throws IOException {
        File picture = new File(app.getFilesDir(), "keys.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 6 by 4 bitmap written as a PNG; its width of 6 on the page shows the stored
            // picture was loaded.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Realm realm = Realm.getDefaultInstance();
        // The stored row's image path is set in a transaction before the page opens, so the page
        // reads it when first shown.
        realm.executeTransaction(r -> r.where(StoredGtag.class).equalTo("address", keeper.address()).findFirst()
                .setImage(picture.getAbsolutePath()));
        realm.close();

        openPage();
        assertEquals("Keys", text(R.id.gtag_keeper_name));
        assertEquals(6, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.gtag_view_circle_picture)).getDrawable())
                .getBitmap().getWidth());
        assertEquals(app.getString(R.string.gtag_outofrange), text(R.id.gtag_view_range_status));
        // Out of range, the find button is disabled.
        assertFalse(page.findViewById(R.id.gtag_view_find_button).isEnabled());

        engine.rangeStatusChangedNotification(keeper, true);
        settle();
        assertEquals(app.getString(R.string.gtag_inrange), text(R.id.gtag_view_range_status));
        View find = page.findViewById(R.id.gtag_view_find_button);
        assertTrue(find.isShown() && find.isEnabled());

        // The keeper rings once the delay after coming into range has passed.
        requests();
        // The click asks for distance tracking at once, but the alarm waits for a 3 s timer that
        // starts when the keeper comes into range.
        find.performClick();
        assertTrue(requests().contains("ACTION_START_TRACKING_DISTANCE_REQ"));
        timers.advanceTimeBy(3, TimeUnit.SECONDS);
        // Runs what the fired timer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests().contains("ACTION_START_ALARM_REQ"));

        // RSSI -110 and below is 0, -40 and above is 100; each value moves half way.
        engine.distanceChangedNotification(keeper, -110);
        engine.distanceChangedNotification(keeper, -40);
        engine.distanceChangedNotification(keeper, -40);
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.gtag_view_distance));
        assertEquals("75", text(R.id.gtag_view_distance));

        find.performClick();
        assertTrue(requests().contains("ACTION_STOP_TRACKING_DISTANCE_REQ"));
        // After tracking stops, further readings no longer change the text.
        engine.distanceChangedNotification(keeper, -110);
        settle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_distance));
        assertEquals("75", text(R.id.gtag_view_distance));
        assertEquals(View.VISIBLE, visibility(R.id.gtag_view_range_status));
    }

    @Test
    public void radarEndsWhenTheEngineEndsItOrFailsToRingOrLosesTheKeeper() {
        engine.rangeStatusChangedNotification(keeper, true);
        host.idle();
        openPage();
        View find = page.findViewById(R.id.gtag_view_find_button);

        // In range since before the page opened: no delay before ringing.
        find.performClick();
        assertTrue(requests().contains("ACTION_START_ALARM_REQ"));
        settle();
        assertEquals(View.VISIBLE, visibility(R.id.gtag_view_distance));
        // After a distance notification of -1, the distance view is hidden.
        engine.distanceChangedNotification(keeper, -1);
        settle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_distance));

        find.performClick();
        requests();
        settle();
        // A failed write of the alarm value also hides the distance.
        engine.writeCharacteristicFailure(keeper, new byte[] {1});
        settle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_distance));

        find.performClick();
        requests();
        settle();
        // Losing range hides the distance and disables the button again.
        engine.rangeStatusChangedNotification(keeper, false);
        settle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_distance));
        assertEquals(app.getString(R.string.gtag_outofrange), text(R.id.gtag_view_range_status));
        assertFalse(find.isEnabled());
    }

    @Test
    public void closingThePagesWhileTheRadarFadesInIsSafe() {
        engine.rangeStatusChangedNotification(keeper, true);
        host.idle();
        ActivityController<GtagPageViewerActivity> pages = openPage();
        page.findViewById(R.id.gtag_view_find_button).performClick();
        // Settling after destroy runs the pending fade callbacks, and the test passes only if none
        // of them throws.
        pages.pause().stop().destroy();
        settle();
    }

    @Test
    public void outOfRangeShowsTheStoredPlaceOnTheMapWithItsAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Stores the last known location for the keeper before the page opens, so the page starts
        // out of range with a stored place.
        new LocationStorage(app).updateLastKnownLocation(keeper).subscribe();
        host.idle();

        openPage();
        assertEquals(View.VISIBLE, visibility(R.id.circle_overlay));
        assertEquals(View.GONE, visibility(R.id.gtag_view_find_button));
        // The address arrives asynchronously from PlaceGeocoder, its two lines joined with ", ".
        host.await(() -> text(R.id.gtag_view_location_address).equals("Pariser Platz 1, 10117 Berlin"), 5000);
        assertTrue(page.findViewById(R.id.gtag_view_location_address).isShown());
        // The map stand-in's view tells where its camera looks.
        TextView map = (TextView) ((ViewGroup) page.findViewById(R.id.map_container)).getChildAt(0);
        // Both coordinates are printed with five decimals, along with zoom 15.
        assertEquals("52.51630, 13.37770 (zoom 15)", map.getText().toString());

        engine.rangeStatusChangedNotification(keeper, true);
        settle();
        // Coming into range hides the overlay and shows the find button again.
        assertEquals(View.GONE, visibility(R.id.circle_overlay));
        assertTrue(page.findViewById(R.id.gtag_view_find_button).isShown());
    }

    @Test
    public void offersTheFirmwareUpdateOnlyForAnOlderUnlistedKeeperFirmware() {
        engine.rangeStatusChangedNotification(keeper, true);
        host.idle();
        openPage();

        // An older firmware that is not listed offers the update.
        engine.firmwareReadNotification(keeper, "v_3.50.2.01");
        host.idle();
        assertEquals(View.VISIBLE, visibility(R.id.gtag_view_update_firmware));

        // Listed in GtagApiFacade.gtagFirmware, though older than the bundled v_3.50.2.08.
        engine.firmwareReadNotification(keeper, "v_3.50.2.05");
        host.idle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_update_firmware));

        // The bundled version itself does not offer the update.
        engine.firmwareReadNotification(keeper, "v_3.50.2.08");
        host.idle();
        assertEquals(View.GONE, visibility(R.id.gtag_view_update_firmware));
    }
}
