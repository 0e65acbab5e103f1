/*
 * Manages one Bluetooth LE tag over RxAndroidBle. connect() keeps trying to establish a
 * connection; once it is up, it starts notifications and reads device information, passing each
 * result to listeners given at construction or through setters. A separate observer of
 * connection-state changes drives the connected and disconnected callbacks, which fire once per
 * transition. Most subscriptions are gathered in one CompositeSubscription that close() tears
 * down, so connect must run before any other call that adds to it. Many features work only for the
 * keeper kind, which is derived from the type string.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.bririvel.elements.android.app.gtag2.utils.Delayer;
import com.bririvel.elements.android.app.gtag2.utils.RetryWithDelay;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Callbacks run on the io scheduler, on the main thread or on whatever thread the library emits
 * from, and all of them read and write the plain fields below without locking.
 */
public class GtagBle {

    /**
     * These single-byte values are wrapped in START_ALERT_BYTES and STOP_ALERT_BYTES, which are
     * the only payloads written to the alert characteristic.
     */
    public static final byte MILD_ALERT = 0x01;
    public static final byte NO_ALERT = 0x00;
    /**
     * getGtagType compares the type string with these two names exactly; any other string makes
     * the tag neither kind.
     */
    private final String GTAG2_NAME = "Bririvel keeper";
    private final String GTAG_NAME = "Bririvel G-tag";

    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID BUTTON_PRESS_UUID = UUID.fromString("66696c69-7020-726f-6d61-6e6f77736b69");

    private static final UUID ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");

    private static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    private static final UUID PRODUCTION_DATE_CHARACTERISTIC = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");

    private static final UUID SUOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
    private static final UUID SUOTA_PATCH_DATA_UUID = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2");
    private static final UUID SUOTA_PATCH_LEN_UUID = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    private static final UUID SUOTA_SERV_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
    private static final UUID SUOTA_MEM_DEV_UUID = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    private static final UUID SUOTA_GPIO_MAP = UUID.fromString("724249F0-5EC3-4B5F-8804-42345AF08651");

    private static final byte[] START_ALERT_BYTES = new byte[]{MILD_ALERT};
    private static final byte[] STOP_ALERT_BYTES = new byte[]{NO_ALERT};

    /**
     * RETRY_DELAY and RETRY_COUNT are used only for alert writes through RetryWithDelay, while the
     * two reconnect delays are used only by connect's retry logic.
     */
    private final static long RETRY_DELAY = 3000; //millisecond
    private final static long FIRST_RECONNECT_DELAY = 4; //second
    private final static long RECONNECT_DELAY = 10; //second
    private static final int RETRY_COUNT = 3;

    private final static String TAG = "GtagBle";

    private String address;
    private String type;
    private String logTag;

    private boolean isConnected;
    /**
     * While true, the next failed connection attempt waits the short first delay; a successful
     * connection sets it back to true.
     */
    private boolean firstTimeConnectionFailed;
    private Context context;

    private RxBleDevice rxBleDevice;
    private CompositeSubscription compositeSubscription;

    /**
     * This starts already unsubscribed so that the first readRssi passes its pending-read guard.
     */
    private Subscription readRssiSubs = Subscriptions.unsubscribed();
    private Subscription readFirmwareVersionSubs = Subscriptions.empty();
    private Subscription readProductionDateSubs = Subscriptions.empty();
    private Subscription batteryLevelNotification = Subscriptions.empty();
    private Subscription connectionSubscription = Subscriptions.empty();
    /**
     * This starts unsubscribed so that the first connect installs the state observer; later
     * connects skip that step while the observer is live.
     */
    private Subscription connectionStateSubscription = Subscriptions.unsubscribed();

    private DistanceListener distanceListener;
    private ConnectionStateListener connectionStateListener;
    private ButtonListener buttonListener;
    private ServerStatusListener serverStatusListener;

    private FirmwareVersionListener firmwareVersionListener;
    private ProductionDateListener productionDateListener;
    private WriteCharacteristicFailureListener characteristicWriteFailureListener;

    /**
     * This is null until the first successful connection and is not cleared on disconnect or
     * close, so it may refer to an earlier connection.
     */
    private RxBleConnection gtagRxBleConnection;

    /**
     * Read by the retry handler on every failure, so setting it stops reconnection after the next
     * error, not at once.
     */
    private boolean connectionRetriesAborted;

    /**
     * The address comes from the device's MAC address and also builds logTag. The three listeners
     * passed here are called without null checks.
     */
    GtagBle(Context context, RxBleDevice device, String type, DistanceListener distanceListener,
            ConnectionStateListener connectionStateListener, ButtonListener buttonListener) {
        this.firstTimeConnectionFailed = true;
        this.address = device.getMacAddress();
        this.type = type;
        this.logTag = TAG + "_" + address;

        this.rxBleDevice = device;
        this.context = context;
        this.distanceListener = distanceListener;
        this.connectionStateListener = connectionStateListener;
        this.buttonListener = buttonListener;
    }

    /**
     * Calls while already connected only clear the abort flag. Otherwise any earlier attempt is
     * dropped and a new retrying attempt starts.
     */
    void connect() {
        connectionRetriesAborted = false;

        if (isConnected) {
            return;
        }

        Log.d(TAG, "Connecting with " + rxBleDevice.getMacAddress());

        // The composite is created lazily here and set to null by close, so this is the point that
        // makes the composite valid again after a close.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }

        // Unsubscribe previous subscription
        connectionSubscription.unsubscribe();
        // Establish connection, retrying with a delay until retries are aborted
        connectionSubscription = rxBleDevice.establishConnection(context, false)
                .retryWhen(observable -> observable.flatMap(throwable -> {
                    Log.w(TAG, "Problem to establish connection " + rxBleDevice.getMacAddress(), throwable);
                    if (!connectionRetriesAborted) {
                        // With the 4 s and 10 s constants, the first failure waits 4 s and every
                        // later one waits 10 s, until a success resets the flag.
                        long delay = firstTimeConnectionFailed ? FIRST_RECONNECT_DELAY: RECONNECT_DELAY;
                        firstTimeConnectionFailed = false;
                        return Observable.timer(delay, TimeUnit.SECONDS).observeOn(Schedulers.io());
                    }
                    // Returning an empty stream instead of a timer completes the retry trigger,
                    // which in RxJava 1 ends the connection stream without an error reaching
                    // subscribe.
                    return Observable.empty();
                }))
                .subscribe(gtagRxBleConnection -> {
                    Log.d(TAG, "Connection established with " + rxBleDevice.getMacAddress());
                    // Variables reset
                    firstTimeConnectionFailed = true;
                    this.gtagRxBleConnection = gtagRxBleConnection;

                    // These run only once the connection field is set, because each of them builds
                    // on gtagRxBleConnection.
                    startBatteryLevelNotification();
                    startButtonPressNotification();
                    startServerStatusNotification();

                    readFirmwareVersion();
                    readProductionDate();
                }, throwable -> Log.w(TAG, "establish connection::subscribe failed", throwable));

        compositeSubscription.add(connectionSubscription);

        // The state observer is the usual source of connected and disconnected events;
        // subscribeToNotification can also report connected.
        if (connectionStateSubscription.isUnsubscribed()) {
            connectionStateSubscription = rxBleDevice.observeConnectionStateChanges().subscribe(rxBleConnectionState -> {
                if (RxBleConnection.RxBleConnectionState.DISCONNECTED == rxBleConnectionState) {
                    disconnected();
                } else if (RxBleConnection.RxBleConnectionState.CONNECTED == rxBleConnectionState) {
                    connected();
                }
            }, throwable -> Log.w(TAG, "observeConnectionStateChanges", throwable));
            compositeSubscription.add(connectionStateSubscription);
        }
    }

    /**
     * When the tag is connected, the live connection is left alone. The flag then makes the retry
     * handler give up once that connection later fails.
     */
    void abortConnectionRetries() {
        if (!isConnected) {
            connectionSubscription.unsubscribe();
        }
        connectionRetriesAborted = true;
    }

    /**
     * The guard makes the listener hear only the first CONNECTED of each connection, even though
     * both the state observer and notification setup call this.
     */
    private void connected() {
        if (isConnected) {
            return;
        }
        isConnected = true;

        connectionStateListener.connected(address);
    }

    void close() {
        Log.v(logTag, "close");
        // compositeSubscription must exist, so close needs a prior connect. Unsubscribing it also
        // ends the state observer, so the tag counts as disconnected and the next connect creates
        // a fresh one.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
        isConnected = false;
    }

    /**
     * In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it.
     */
    private void unsubscribe(Subscription subscription) {
        compositeSubscription.remove(subscription);
    }

    /**
     * The previous firmware read is passed in so that readCharacteristic cancels it before
     * starting another one. The bytes are turned into a String with the platform default charset.
     */
    void readFirmwareVersion() {
        readFirmwareVersionSubs = readCharacteristic(DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION_CHARACTERISTIC,
                data -> informFirmwareVersion(new String(data)), readFirmwareVersionSubs);
    }

    void readProductionDate() {
        // Production date, alarm, battery, button, server status and SUOTA writes are only used
        // for type "Bririvel keeper".
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        readProductionDateSubs = readCharacteristic(DEVICE_INFORMATION_SERVICE, PRODUCTION_DATE_CHARACTERISTIC,
                data -> informProductionDate(new String(data)), readProductionDateSubs);
    }

    void readRssi() {
        // This skips the call while a read is still pending, so reads never overlap, and before
        // the connection is established.
        if (! readRssiSubs.isUnsubscribed() || gtagRxBleConnection == null) {
            return;
        }

        readRssiSubs = gtagRxBleConnection.readRssi().observeOn(Schedulers.io()).subscribe(rssi -> {
            Log.d(logTag, "readRssi -> onNext, " + rssi);
            // The signal strength goes to the distance listener raw, paired with the address, with
            // no conversion here.
            informNewDistance(new GtagDistance(address, rssi));
            // Taking the finished read out of the composite and marking the field as unsubscribed
            // after a value arrives lets the next readRssi start a new read.
            unsubscribe(readRssiSubs);
            readRssiSubs = Subscriptions.unsubscribed();
        }, throwable -> Log.w(logTag, "readRssi -> onError", throwable));

        compositeSubscription.add(readRssiSubs);
    }

    /**
     * Each buffer is sent as one write to the patch-data characteristic. Failures and results are
     * not observed here, because the returned Observable is dropped.
     */
    void sendFirmwareUpdate(byte[] buffer) {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        writeCharacteristic(SUOTA_SERVICE_UUID, SUOTA_PATCH_DATA_UUID, buffer);
    }

    /**
     * Only the low eight bits of len go into the first byte and the second byte is always zero, so
     * len 20 is sent as {0x14, 0x00}.
     */
    void sendSuotaPatchLength(int len) {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        byte[] length = new byte[2];
        length[0] = (byte) len;
        length[1] = 0x00;
        writeCharacteristic(SUOTA_SERVICE_UUID, SUOTA_PATCH_LEN_UUID, length);
    }

    void sendMemoryParameters(byte[] mem) {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        writeCharacteristic(SUOTA_SERVICE_UUID, SUOTA_MEM_DEV_UUID, mem);
    }

    void sendPortParameters(byte[] port) {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        writeCharacteristic(SUOTA_SERVICE_UUID, SUOTA_GPIO_MAP, port);
    }

    /**
     * The write is retried by writeAlertLevel, and a final failure is only logged here. This needs
     * a prior connect, since the composite is used without a null check.
     */
    void startAlarm() {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        compositeSubscription.add(writeAlertLevel(START_ALERT_BYTES).subscribe(Actions.empty(),
                throwable -> Log.e(TAG, "Can't start alarm. ", throwable)));
    }

    /**
     * The returned subject is passed to Delayer.delay with 3 only after the stop write completes.
     * When there is no connection, no composite, or the tag is not a keeper, it is returned
     * without anything ever being emitted into it.
     */
    BehaviorSubject<Void> stopAlarm() {
        final BehaviorSubject<Void> stop = BehaviorSubject.create();

        if (gtagRxBleConnection == null || compositeSubscription == null) {
            return stop;
        }

        if (! getGtagType().equals(GtagType.KEEPER)) {
            return stop;
        }

        Subscription subscription = writeAlertLevel(STOP_ALERT_BYTES)
                .subscribe(Actions.empty(),
                        throwable -> Log.e(TAG, "Can't stop alarm. ", throwable),
                        () -> Delayer.delay(stop, 3));

        compositeSubscription.add(subscription);
        return stop;
    }

    private Observable<byte[]> writeAlertLevel(byte[] value) {
        // doOnError sits after retryWhen, so the failure listener hears only the error that is
        // left once RetryWithDelay has been given 3 tries at 3000 ms. defer makes each try write
        // again.
        return Observable.defer(() -> writeCharacteristic(ALERT_SERVICE_UUID, ALERT_CHARACTERISTIC_UUID, value))
                .retryWhen(new RetryWithDelay(RETRY_COUNT, RETRY_DELAY))
                .doOnError(throwable -> informWriteCharacteristicFailure(value));
    }

    /**
     * The notification values are ignored by the empty action. Keeping the subscription lets
     * stopBatteryLevelNotification remove it from the composite.
     */
    void startBatteryLevelNotification() {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        batteryLevelNotification = subscribeToNotification(BATTERY_LEVEL_UUID, Actions.empty());
    }

    /**
     * Only the outer setup subscription is removed. The inner subscription that
     * subscribeToNotification added to the composite is not touched here.
     */
    void stopBatteryLevelNotification() {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        unsubscribe(batteryLevelNotification);
    }

    private void startButtonPressNotification() {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        // Only the first byte of each button notification is passed on.
        subscribeToNotification(BUTTON_PRESS_UUID, buttonValue -> informButtonPressed(buttonValue[0]));
    }

    private void startServerStatusNotification() {
        if (! getGtagType().equals(GtagType.KEEPER)) {
            return;
        }
        subscribeToNotification(SUOTA_SERV_STATUS_UUID, status -> informServerStatus(status));
    }

    /**
     * The mirror guard of connected(): the listener hears one disconnected per connection, and
     * only after a connected.
     */
    private void disconnected() {
        if (!isConnected) {
            return;
        }
        isConnected = false;

        connectionStateListener.disconnected(address);
    }

    /**
     * Setup and the per-value stream are separate subscriptions, and both go into the composite. A
     * successful setup also counts as being connected.
     */
    private Subscription subscribeToNotification(UUID notificationUUID, final Action1<byte[]> onNextClosure) {
        Subscription subscription = gtagRxBleConnection.setupNotification(notificationUUID)
                .subscribe(notificationObservable -> {
                    connected();
                    compositeSubscription
                            .add(notificationObservable.observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(onNextClosure, throwable -> Log.e(TAG, "Can't subscribe to notifications", throwable)));
                }, throwable -> {
                    // A characteristic that the tag lacks is logged as a warning. Any other setup
                    // failure is logged as an error.
                    if (!(throwable instanceof BleCharacteristicNotFoundException)) {
                        Log.e(TAG, "Can't subscribe to notifications for uuid: " + notificationUUID, throwable);
                    } else {
                        Log.w(TAG, "Can't subscribe to notifications for uuid: " + notificationUUID, throwable);
                    }
                });

        compositeSubscription.add(subscription);
        return subscription;
    }

    /**
     * The subscription passed in is cancelled first, so each caller keeps at most one read of its
     * own in flight. The caller must store the returned subscription for the next call.
     */
    private Subscription readCharacteristic(final UUID serviceUUID, final UUID characteristicUUID, final Action1<byte[]> onNext,
                                            Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // A ReplaySubject keeps values that arrive before the observeOn subscriber is attached, so
        // a fast read is not lost.
        final ReplaySubject<byte[]> replaySubject = ReplaySubject.create();
        // Without a connection nothing feeds the subject, so onNext never runs. The empty
        // subscription is still added to the composite.
        if (gtagRxBleConnection != null) {
            gtagRxBleConnection.discoverServices()
                    .subscribe(rxBleDeviceServices -> rxBleDeviceServices.getService(serviceUUID)
                            .subscribe(gattService -> {
                                Log.d(TAG, "Read from uuid: " + characteristicUUID);
                                gtagRxBleConnection.readCharacteristic(characteristicUUID)
                                        .subscribe(replaySubject::onNext, replaySubject::onError, replaySubject::onCompleted);
                            }, throwable -> Log.e(TAG, "Can't read characteristic from uuid: " + characteristicUUID, throwable)),
                            Throwable::printStackTrace);
        }

        // Results are handed to onNext on the io scheduler, not on the thread that completed the
        // read.
        subscription = replaySubject.observeOn(Schedulers.io()).subscribe(onNext, throwable ->
                Log.e(TAG, "Can't subscribe to read characteristic from uuid: " + characteristicUUID, throwable));

        compositeSubscription.add(subscription);
        return subscription;
    }

    private Observable<byte[]> writeCharacteristic(final UUID serviceUUID, final UUID characteristicUUID,
                                                   final byte[] byteArray) {
        // The write starts at once, not when the caller subscribes. A PublishSubject only passes
        // on events that arrive after a subscriber is attached. Before the connection is
        // established the write fails at once.
        if (gtagRxBleConnection == null) {
            return Observable.error(new BleDisconnectedException(address));
        }
        final PublishSubject<byte[]> publishSubject = PublishSubject.create();
        gtagRxBleConnection.discoverServices()
                .subscribe(rxBleDeviceServices -> rxBleDeviceServices.getService(serviceUUID)
                        .subscribe(gattService -> {
                            Log.d(TAG, "Write to uuid: " + characteristicUUID);
                            final BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicUUID);
                            gtagRxBleConnection.writeCharacteristic(characteristic, byteArray)
                                    .subscribe(publishSubject::onNext, publishSubject::onError, publishSubject::onCompleted);
                        }, publishSubject::onError),
                        publishSubject::onError);
        return publishSubject;
    }

    /**
     * The firmware, production-date and server-status listeners are called without null checks.
     * Set them before connect, because connecting triggers the reads and notifications that use
     * them.
     */
    void setFirmwareVersionListener(FirmwareVersionListener firmwareVersionListener) {
        this.firmwareVersionListener = firmwareVersionListener;
    }

    void setProductionDateListener(ProductionDateListener productionDateListener) {
        this.productionDateListener = productionDateListener;
    }

    void setCharacteristicWriteFailureListener(WriteCharacteristicFailureListener characteristicWriteFailureListener) {
        this.characteristicWriteFailureListener = characteristicWriteFailureListener;
    }

    void setServerStatusListener(ServerStatusListener serverStatusListener) {
        this.serverStatusListener = serverStatusListener;
    }

    private void informButtonPressed(byte buttonValue) {
        buttonListener.buttonPressed(address, buttonValue);
    }

    private void informFirmwareVersion(String firmwareVersion) {
        firmwareVersionListener.informFirmwareVersion(new GtagFirmwareVersion(address, firmwareVersion));
    }

    private void informProductionDate(String productionDate) {
        productionDateListener.informProductionDate(new GtagProductionDate(address, productionDate));
    }

    /**
     * This is the only inform method that tolerates a missing listener, so write failures are
     * dropped when no listener is set.
     */
    private void informWriteCharacteristicFailure(byte[] value) {
        if (characteristicWriteFailureListener != null) {
            characteristicWriteFailureListener.informWriteCharacteristicFailure(address, value);
        }
    }

    private void informServerStatus(byte[] status) {
        serverStatusListener.informServerStatus(new GtagServerStatus(address, status));
    }

    private void informNewDistance(GtagDistance gtagDistance) {
        distanceListener.informDistance(gtagDistance);
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    /**
     * A switch on a String compares with equals, so the match is exact and case-sensitive. The
     * NULL result turns every keeper-only method into a no-op.
     */
    private GtagType getGtagType(){
        switch (type) {
            case GTAG_NAME:
                return GtagType.GTAG;
            case GTAG2_NAME:
                return GtagType.KEEPER;
            default:
                return GtagType.NULL;
        }
    }

    /**
     * NULL is a regular constant meaning an unrecognised type, not a Java null.
     */
    enum GtagType {
        NULL, GTAG, KEEPER
    }

}
