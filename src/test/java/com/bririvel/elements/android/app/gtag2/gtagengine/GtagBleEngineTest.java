/*
 * Drives the gtag engine end to end through GtagApiFacade against a KeeperDevice played by
 * Robolectric's Bluetooth shadows. It checks range, firmware, location saved on loss, lost and
 * found notifications, removal, RSSI distance polling and alarm writes with their retries. The
 * RxJava computation scheduler is replaced by LockedScheduler over one TestScheduler, so engine
 * time moves only when a test calls advance. Most tests follow the same flow: connect (store the
 * tag, let the engine open a gatt, have the keeper accept it), act, then disconnect or advance.
 * Between steps they poll with host.await until the engine's asynchronous work shows.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.polidea.rxandroidble.RxBleClient;

import org.junit.Rule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import rx.subscriptions.Subscriptions;

@RunWith(RobolectricTestRunner.class)
public class GtagBleEngineTest {

    /**
     * Used both for the keeper's shadow device and for every tag built here, so the facade's tag
     * and the gatts the engine opens refer to the same device.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    @Rule
    public final AppHost host = new AppHost();
    /**
     * The single virtual clock behind every computation timer; advance and LockedScheduler touch
     * it only while holding its monitor, because scheduling also happens from threads other than
     * the test's.
     */
    private final TestScheduler time = new TestScheduler();
    private final Scheduler timeForAnyThread = new LockedScheduler();
    /**
     * Grows across calls to notifications() and is emptied only by connect, so each call returns
     * every title shown since then, in order.
     */
    private final List<String> shown = new ArrayList<>();
    private GtagApiFacade facade;
    private KeeperDevice keeper;

    @Before
    public void setUp() {
        // The engine's timers (connect spacing, lost delay, RSSI polling, retries) run on test time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> timeForAnyThread);
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.setBluetooth(true);
        facade = GtagApplication.getGtagApiFacade();
        // The firmware version given here is the one the first test waits to read back through the
        // facade.
        keeper = new KeeperDevice(host, ADDRESS, "v_3.50.2.05");
    }

    @After
    public void tearDown() {
        // Drops the hook so the next test installs its own scheduler over a fresh clock.
        RxJavaHooks.reset();
    }

    private void advance(long millis) {
        // Advancing under the lock keeps LockedScheduler from adding or cancelling tasks while due
        // ones are being run.
        synchronized (time) {
            time.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        }
        // Idling after the clock moves lets the host run whatever the fired timers handed on, so
        // callers can check results right after advance returns.
        host.idle();
    }

    /** Stores the keeper as the wizard does and connects it once the engine asks. */
    private Gtag connect(Gtag.Builder builder) {
        final Gtag gtag = builder.withName("Keys").build();
        // Storing the tag is what makes the engine start connecting; the idle and the 500 ms
        // advance let its timers fire so a gatt is open for keeper.connect to accept.
        facade.putGtag(gtag);
        host.idle();
        advance(500);
        keeper.connect();
        host.await(() -> facade.getGtag(gtag).isConnected(), 5000);
        // notifications() returns the shown field itself, so clearing the result drops the found
        // notification of this first connection and later lists start empty.
        notifications().clear();
        return gtag;
    }

    private static Gtag.Builder keeperTag() {
        return new Gtag.Builder(ADDRESS, "Bririvel keeper");
    }

    /** The titles of the notifications shown since the last connect() (which may show "found"). */
    private List<String> notifications() {
        // Each call copies the titles of every posted notification into shown and then cancels
        // them all, so no notification is counted twice across calls.
        final NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        manager.cancelAll();
        return shown;
    }

    private void disconnect(Gtag gtag) {
        keeper.disconnect();
        // Stored as disconnected is the engine's last step, after the lost timer is set.
        host.await(() -> !facade.getGtag(gtag).isConnected(), 5000);
    }

    @Test
    public void reportsRangeFirmwareLocationLossAndReturn() {
        // The last known GPS location is set before connecting, so it is there when the engine
        // reads it on loss.
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        final LocationManager locationManager = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        final Gtag gtag = connect(keeperTag());
        assertTrue(facade.isInRange(gtag));
        host.await(() -> "v_3.50.2.05".equals(facade.getFirmwareVersion(gtag)), 5000);

        // Synchronized because the location is emitted from engine threads while the test thread
        // polls the list.
        final List<Location> sent = Collections.synchronizedList(new ArrayList<>());
        facade.trackLastKnownLocation(gtag).subscribe(sent::add);
        disconnect(gtag);
        host.await(() -> !facade.isInRange(gtag) && !sent.isEmpty(), 5000);
        assertEquals(48.2, sent.get(0).getLatitude(), 1e-9);
        // The Realm row is looked up by its address field; its longitude shows the location was
        // stored, not only emitted.
        final StoredGtag stored = Realm.getDefaultInstance().where(StoredGtag.class).equalTo("address", ADDRESS).findFirst();
        assertEquals(16.37, stored.getLongitude(), 1e-9);

        // The clock has not moved since the disconnect, so 9999 ms is one short of the lost delay;
        // the next millisecond makes it due.
        advance(9999);
        assertEquals(Collections.emptyList(), notifications());
        advance(1);
        // The lost notification is posted after the timer fires, so the test polls for it instead
        // of checking at once.
        host.await(() -> notifications().size() == 1, 5000);
        // The engine connects again 4 s after the loss.
        keeper.connect();
        host.await(() -> notifications().size() == 2, 5000);
        // Both calls read the same shown list, which now holds lost followed by found.
        assertEquals(Arrays.asList(host.app().getString(R.string.notification_lost_title),
                host.app().getString(R.string.notification_found_title)), notifications());
    }

    @Test
    public void quickReturnCancelsTheLostNotificationRemovalClosesAndFlagsSilence() {
        // After the loss, 4000 ms lets the engine open a new gatt, and the keeper accepts it
        // before the 10 s lost delay ends.
        final Gtag first = connect(keeperTag());
        disconnect(first);
        advance(4000);
        keeper.connect();
        host.await(() -> facade.getGtag(first).isConnected(), 5000);
        advance(10000);
        // A return inside the lost delay yields no lost notification, and no found one either.
        assertEquals(Collections.emptyList(), notifications());

        // Removing the tag closes its connection; stored again without lost notifications, only
        // the found one shows.
        final BluetoothGatt gatt = keeper.gatt();
        facade.removeGtag(first);
        host.idle();
        // Lets the engine's timers run after removal so it closes the captured gatt.
        advance(500);
        host.await(() -> shadowOf(gatt).isClosed(), 5000);
        // The tag is stored again with lost notifications off, connected and dropped at once; the
        // 10 s advance then passes the whole lost delay with nothing shown.
        disconnect(connect(keeperTag().enableOutOfRangeNotification(false)));
        advance(10000);
        keeper.connect();
        host.await(() -> !notifications().isEmpty(), 5000);
        assertEquals(Arrays.asList(host.app().getString(R.string.notification_found_title)), notifications());
    }

    @Test
    public void quickReturnWithFoundNotificationsOffShowsNoLostNotification() {
        // Only found notifications are off here, yet a quick return still shows no lost
        // notification.
        final Gtag gtag = connect(keeperTag().enableInRangeNotification(false));
        disconnect(gtag);
        advance(4000);
        keeper.connect();
        host.await(() -> facade.getGtag(gtag).isConnected(), 5000);
        advance(10000);
        assertEquals(Collections.emptyList(), notifications());
    }

    @Test
    public void closedConnectionOpensAgainOnConnect() {
        // A GtagBle built directly, outside the facade, with a no-op listener for every callback
        // its constructor takes.
        final GtagBle gtagBle = new GtagBle(host.app(), RxBleClient.create(host.app()).getBleDevice(ADDRESS),
                "Bririvel keeper", distance -> { }, new ConnectionStateListener() {
                    @Override
                    public void connected(String address) { }

                    @Override
                    public void disconnected(String address) { }
                }, (address, value) -> { });
        gtagBle.connect();
        // keeper.connect waits until the app has opened one more gatt than it already accepted and
        // turned on every notification over it.
        keeper.connect();
        gtagBle.close();
        gtagBle.connect();
        // A new gatt is opened and set up.
        keeper.connect();
        gtagBle.close();
    }

    @Test
    public void radarStartedBeforeTheConnectionRingsAndReadsTheDistanceOnceConnected() {
        final Gtag gtag = keeperTag().withName("Keys").build();
        facade.putGtag(gtag);
        host.idle();
        // The 500 ms advance starts the engine connecting, but the keeper is not accepted yet, so
        // the alarm and the distance tracking are both asked for while disconnected.
        advance(500);
        final List<Double> distances = Collections.synchronizedList(new ArrayList<>());
        facade.startAlarm(gtag);
        facade.trackDistance(gtag).subscribe(distances::add, error -> { });
        host.idle();
        // Zero-delay tasks wait on the virtual clock too, so advance(0) runs what is due now
        // without moving time.
        advance(0);
        keeper.connect();
        // The distance emitted is the raw RSSI as a double, so -60 here comes back as -60.0.
        shadowOf(keeper.gatt()).setRssi(-60);
        // 3000 ms of virtual time lets the pending alarm write and the first RSSI read run over
        // the new connection.
        advance(3000);
        host.await(() -> keeper.written(KeeperDevice.ALERT_LEVEL).size() == 1 && distances.size() == 1, 5000);
        assertEquals(Arrays.asList(-60.0), distances);
    }

    @Test
    public void radarReadsTheDistanceEveryTwoSecondsAndRingsTheKeeper() {
        final Gtag gtag = connect(keeperTag());
        shadowOf(keeper.gatt()).setRssi(-60);
        final List<Double> distances = Collections.synchronizedList(new ArrayList<>());
        // Kept because unsubscribing it is what makes the engine write the second alert level
        // value below.
        final Subscription radar = facade.trackDistance(gtag).subscribe(distances::add, error -> { });
        host.idle();
        // The first reading comes at subscription and the next one 2000 ms later, giving -60.0 and
        // then -70.0.
        advance(0);
        host.await(() -> distances.size() == 1, 5000);
        shadowOf(keeper.gatt()).setRssi(-70);
        advance(2000);
        host.await(() -> distances.size() == 2, 5000);
        assertEquals(Arrays.asList(-60.0, -70.0), distances);

        facade.startAlarm(gtag);
        host.idle();
        host.await(() -> keeper.written(KeeperDevice.ALERT_LEVEL).size() == 1, 5000);
        // Ending distance tracking also silences the keeper: the first alert level write is 0x01
        // and the one after unsubscribing is 0x00.
        radar.unsubscribe();
        host.idle();
        host.await(() -> keeper.written(KeeperDevice.ALERT_LEVEL).size() == 2, 5000);
        assertArrayEquals(new byte[]{0x01}, keeper.written(KeeperDevice.ALERT_LEVEL).get(0));
        assertArrayEquals(new byte[]{0x00}, keeper.written(KeeperDevice.ALERT_LEVEL).get(1));
    }

    @Test
    public void alarmWriteThatKeepsFailingIsReported() {
        final Gtag gtag = connect(keeperTag());
        // Every characteristic write over this gatt now reports failure.
        shadowOf(keeper.gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        final List<byte[]> failures = Collections.synchronizedList(new ArrayList<>());
        // Emits the value of a write the engine gave up on.
        facade.trackWriteCharacteristicFailure(gtag).subscribe(failures::add);
        facade.startAlarm(gtag);
        host.idle();
        // Three retries 3 s apart: not told before 9 s, and told once the time moves on.
        advance(8999);
        assertTrue(failures.isEmpty());
        // Each poll moves the clock another 3 s, so the failure report comes within a few polls
        // after the 9 s mark.
        host.await(() -> {
            advance(3000);
            return !failures.isEmpty();
        }, 5000);
        // The reported value is the alarm's 0x01.
        assertArrayEquals(new byte[]{0x01}, failures.get(0));
    }

    @Test
    public void alarmWriteThatFailsIsTriedAgainAndWrittenOnceItCan() {
        final Gtag gtag = connect(keeperTag());
        // Taken from the service the keeper registers under the short id 1802, on the newest gatt.
        final BluetoothGattCharacteristic alert = keeper.gatt()
                .getService(UUID.fromString("00001802-0000-1000-8000-00805f9b34fb")).getCharacteristic(KeeperDevice.ALERT_LEVEL);
        shadowOf(keeper.gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        facade.startAlarm(gtag);
        // The value becomes non-null once the first try has set it, which happens even though the
        // write then fails.
        host.await(() -> alert.getValue() != null, 5000);
        // Each try sets the value before it writes.
        alert.setValue(new byte[0]);
        host.await(() -> {
            advance(3000);
            return alert.getValue().length == 1;
        }, 5000);
        // From here writes succeed, so the next try is the first the keeper records.
        shadowOf(keeper.gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        host.await(() -> {
            advance(3000);
            return keeper.written(KeeperDevice.ALERT_LEVEL).size() == 1;
        }, 5000);
    }

    /** The test's time for any thread: RxAndroidBle sets its timeouts from its own threads. */
    private final class LockedScheduler extends Scheduler {
        @Override
        public Worker createWorker() {
            // TestScheduler workers share the scheduler's queue, so creating one takes the same
            // lock that advance holds.
            final Worker worker;
            synchronized (time) {
                worker = time.createWorker();
            }
            return new Worker() {
                @Override
                public Subscription schedule(Action0 action) {
                    // An immediate task is scheduled with zero delay on the virtual clock, so it
                    // runs only when the test advances time.
                    return schedule(action, 0, TimeUnit.MILLISECONDS);
                }

                @Override
                public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                    // Scheduling under the lock keeps new tasks out of the queue while
                    // advanceTimeBy runs it.
                    synchronized (time) {
                        final Subscription scheduled = worker.schedule(action, delay, unit);
                        // The returned subscription also cancels under the lock, so a cancel from
                        // another thread does not run alongside advanceTimeBy.
                        return Subscriptions.create(() -> {
                            synchronized (time) {
                                scheduled.unsubscribe();
                            }
                        });
                    }
                }

                @Override
                public long now() {
                    // Both the worker and the scheduler report the virtual clock, so delays
                    // computed from now() match what advance moves.
                    return time.now();
                }

                @Override
                public void unsubscribe() {
                    worker.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return worker.isUnsubscribed();
                }
            };
        }

        @Override
        public long now() {
            return time.now();
        }
    }
}
