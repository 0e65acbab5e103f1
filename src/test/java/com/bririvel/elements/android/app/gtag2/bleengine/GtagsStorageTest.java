/*
 * Checks what GtagsStorage and LocationStorage keep in the Realm file under the app's files
 * folder. The tests cover tags with their places and pictures across a simulated restart, a place
 * update that waits for a fresh fix, a file still at schema version 0, and tags left in the old
 * SharedPreferences store. Tags go in through the application's facade and are read back through
 * new GtagsStorage instances. restart() sets Realm up again, so later reads come from the file.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.realm.KeeperRealmConfiguration;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class GtagsStorageTest {

    /**
     * The creation times given below order these, since getAll() lists tags oldest first.
     */
    private static final String KEYS = "AA:BB:CC:DD:EE:01";
    private static final String BAG = "AA:BB:CC:DD:EE:02";
    private static final String BIKE = "AA:BB:CC:DD:EE:03";

    @Rule
    public final AppHost host = new AppHost();
    private final Application app = host.app();
    private final GtagApiFacade facade = GtagApplication.getGtagApiFacade();
    /**
     * The file that restart() makes Realm read; the migration test writes it directly as JSON and
     * reads it back.
     */
    private final File realmFile = new File(app.getFilesDir(), "default.realm");

    /** As after a restart: the app sets Realm up again, and the next Realm reads the file from disk. */
    private void restart() {
        // Realm is initialised before its default configuration is set, as Realm requires.
        Realm.init(app);
        Realm.setDefaultConfiguration(KeeperRealmConfiguration.getConfiguration());
    }

    private static StoredGtag stored(String address) {
        Realm realm = Realm.getDefaultInstance();
        // Null when no row has the address.
        StoredGtag storedGtag = realm.where(StoredGtag.class).equalTo("address", address).findFirst();
        realm.close();
        return storedGtag;
    }

    @Test
    public void tagsTheirPlacesAndPicturesAreBackAfterARestart() {
        // Only Keys turns a notification off, the out-of-range one; the other flags keep their
        // defaults.
        facade.putGtag(new Gtag.Builder(KEYS, "Bririvel keeper").withName("Keys").withCreationTime(1000)
                .enableOutOfRangeNotification(false).build());
        facade.putGtag(new Gtag.Builder(BAG, "Bririvel keeper").withName("Bag").withCreationTime(2000).build());
        facade.putGtag(new Gtag.Builder(BIKE, "Bririvel keeper").withName("Bike").withCreationTime(3000).build());
        // A bare builder with Bag's address is enough to remove it, which leaves two tags.
        facade.removeGtag(new Gtag.Builder(BAG, "Bririvel keeper").build());

        // The last known place, as the engine stores it when the keeper goes out of range.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5163);
        location.setLongitude(13.3777);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // subscribe() with no observer; the stored place is read back after the restart.
        new LocationStorage(app).updateLastKnownLocation(new Gtag.Builder(KEYS, null).build()).subscribe();
        // The main looper only: the engine (and its connection timers) is not wanted here.
        shadowOf(Looper.getMainLooper()).idle();
        // The picture, as the settings screen stores it.
        Realm realm = Realm.getDefaultInstance();
        // Written inside a transaction, as Realm requires for changes to a stored object.
        realm.executeTransaction(r -> r.where(StoredGtag.class).equalTo("address", KEYS).findFirst()
                .setImage("/data/keys.png"));
        realm.close();

        restart();
        // A storage made after the restart reads what the file holds.
        List<Gtag> gtags = new GtagsStorage(app).getAll();
        assertEquals(2, gtags.size());
        Gtag keys = gtags.get(0);
        assertEquals(KEYS, keys.address());
        assertEquals("Keys", keys.name());
        assertEquals(1000, keys.creationTime());
        assertEquals("Bririvel keeper", keys.getType());
        // Notifications and in-range alerts keep their default, on.
        assertTrue(keys.isNotificationEnabled() && keys.isInRangeNotificationEnabled());
        assertFalse(keys.isOutOfRangeNotificationEnabled());
        assertEquals("Bike", gtags.get(1).name());

        StoredGtag storedKeys = stored(KEYS);
        assertEquals(52.5163, storedKeys.getLatitude(), 0);
        assertEquals(13.3777, storedKeys.getLongitude(), 0);
        assertEquals("/data/keys.png", storedKeys.getImage());
        // Bike never got a place or a picture, so its latitude stays 0 and its image null.
        assertEquals(0, stored(BIKE).getLatitude(), 0);
        assertNull(stored(BIKE).getImage());
    }

    @Test
    public void aPlaceUpdateEndsWithTheFreshLocation() {
        // Unlike the first test, no last known location is set, so the update has to wait for the
        // simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSubscriber<Location> update = new TestSubscriber<>();
        new LocationStorage(app).updateLastKnownLocation(new Gtag.Builder(KEYS, null).build()).subscribe(update);
        // Idles once before simulating the fix and once after, so that the fix meets whatever the
        // update set up and is then delivered.
        shadowOf(Looper.getMainLooper()).idle();
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setLatitude(52.5163);
        shadowOf(locationManager).simulateLocation(fresh);
        shadowOf(Looper.getMainLooper()).idle();

        // Two values, then completion: the stream ends with the fresh fix rather than staying
        // open.
        update.assertValueCount(2);
        update.assertCompleted();
    }

    @Test
    public void aStoreAtSchemaVersionZeroOpensMigrated() throws Exception {
        // Version 0 kept the tag under StoredGTag.serializedGTag, before tags had a type.
        String serialized = KEYS + "\n1000\nKeys\ntrue\nfalse\ntrue\nfalse";
        // A Realm file as JSON: its schema version, the schema of each class, and the rows of each
        // class.
        String json = "{\"schemaVersion\":0,\"schema\":{\"StoredGTag\":{\"address\":\"java.lang.String\","
                + "\"serializedGTag\":\"java.lang.String\"}},\"classes\":{\"StoredGTag\":[{\"address\":\"" + KEYS
                + "\",\"serializedGTag\":\"" + serialized.replace("\n", "\\n") + "\"}]}}";
        // Replaces the file before restart(), so Realm opens version 0 and must migrate.
        Files.write(realmFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        restart();

        List<Gtag> gtags = new GtagsStorage(app).getAll();
        assertEquals(1, gtags.size());
        Gtag keys = gtags.get(0);
        assertEquals("Keys", keys.name());
        assertEquals(1000, keys.creationTime());
        // The type is filled in, though version 0 stored none.
        assertEquals("Bririvel keeper", keys.getType());
        assertFalse(keys.isOutOfRangeNotificationEnabled());

        StoredGtag storedKeys = stored(KEYS);
        // Version 0 had no place or picture, so these keep their empty defaults.
        assertEquals(0, storedKeys.getLatitude(), 0);
        assertNull(storedKeys.getImage());
        // Written back at the current version: a later start opens it without migrating.
        String migrated = new String(Files.readAllBytes(realmFile.toPath()), StandardCharsets.UTF_8);
        // The file's text is the failure message, so a failure shows what was written.
        assertTrue(migrated, migrated.contains("\"schemaVersion\": 3") && !migrated.contains("StoredGTag"));
    }

    @Test
    public void tagsOfTheOldPreferencesStoreAreReadAndRemoved() {
        facade.putGtag(new Gtag.Builder(KEYS, "Bririvel keeper").withName("Keys").withCreationTime(2000).build());
        // Keys is in both stores under different names; Bike is only in the preferences and was
        // created before Keys.
        app.getSharedPreferences("gtag_storage", Context.MODE_PRIVATE).edit()
                .putString(KEYS, KEYS + "\n2000\nOld keys\ntrue\ntrue\ntrue\nfalse")
                .putString(BIKE, BIKE + "\n1000\nBike\ntrue\ntrue\nfalse\nfalse")
                .commit();
        GtagsStorage storage = new GtagsStorage(app);

        // Realm's entry wins over the preferences' one of the same address; oldest first.
        List<Gtag> gtags = storage.getAll();
        assertEquals(2, gtags.size());
        assertEquals("Bike", gtags.get(0).name());
        // The flag comes from the preferences string, not from a default.
        assertFalse(gtags.get(0).isInRangeNotificationEnabled());
        assertEquals("Keys", gtags.get(1).name());
        assertEquals("Bike", storage.getByAddress(BIKE).name());

        // Removing a tag found in the preferences drops it there too: it is gone both by address
        // and from the list.
        storage.remove(gtags.get(0));
        assertNull(storage.getByAddress(BIKE));
        assertEquals(1, storage.getAll().size());
    }
}
