/*
 * Keeps Bluetooth LE links open to the stored tags in a background service, passes their readings
 * on as broadcasts, and rings the phone when a tag's button is pressed twice. Intents arrive in
 * onStartCommand, go into a queue that drops duplicates, and are handed one at a time to an
 * IntentParser, which calls back into the on... methods. A counter of running async operations
 * (sync with storage, staged connect and disconnect, the close delay) holds the queue until each
 * operation ends and pulls the next intent. Two maps share the address as key: gtags holds the tag
 * models and gtagBles the per-device connection objects, and the two are filled and emptied
 * together. The connection objects report back through the listener methods, which update and
 * persist the tag models, send broadcasts and show system notifications.
 */
package com.bririvel.elements.android.app.gtag2.gtagengine;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.bririvel.elements.android.app.gtag2.FindPhoneActivity;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.UniqueIntentQueue;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagsStorage;
import com.bririvel.elements.android.app.gtag2.bleengine.LocationStorage;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.IntentParser;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.IntentParserInteractor;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ServiceBroadcaster;
import com.bririvel.elements.android.app.gtag2.player.AsyncRingtonePlayer;
import com.bririvel.elements.android.app.gtag2.utils.NotificationsUtils;
import com.polidea.rxandroidble.RxBleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class GtagBleEngine
        extends Service
        implements DistanceListener, ConnectionStateListener,
                   ButtonListener, FirmwareVersionListener, ProductionDateListener, ServerStatusListener, IntentParserInteractor, WriteCharacteristicFailureListener {

    /**
     * Type string of tags that support the tag alarm; startAlarm and stopTrackingDistance send
     * alarm writes only to tags whose type equals this.
     */
    private final String GTAG2_NAME = "Bririvel keeper";
    private final String GTAG_NAME = "Bririvel G-tag";

    /**
     * Seconds between RSSI reads while a tag's distance is being tracked.
     */
    private static final long RSSI_POLLING_PERIOD = 2;
    private static final String TAG = "GtagBleEngine";
    private static final boolean LOG = true;
    /**
     * Milliseconds within which a second press on the same tag counts as a double click.
     */
    private static final long CLICK_INTERVAL = 1500;
    /**
     * Milliseconds between each staged disconnect or connect in processNewGtagsLists.
     */
    private static final long INTERVAL = 500;
    private GtagApiFacade gtagApiFacade;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * While above zero, queued intents wait. Each increment is matched by a decrement in both the
     * error and the completion path, followed by a pull of the next intent.
     */
    private int asyncOperationsInProgress = 0;
    private IntentParser engineIntentParser = new IntentParser(this);
    /**
     * Only one tag is polled at a time, because starting to track another tag replaces this
     * subscription.
     */
    private Subscription pollingSubscription = Subscriptions.empty();
    private UniqueIntentQueue uniqueIntentQueue;
    private ServiceBroadcaster broadcaster;
    private PublishSubject<String> buttonClick = PublishSubject.create();
    private PublishSubject<String> doubleButtonClick = PublishSubject.create();
    private HashMap<String, Gtag> gtags = new HashMap<>();
    private final HashMap<String, GtagBle> gtagBles = new HashMap<>();
    private BluetoothManager bluetoothManager;
    private AudioManager audioManager;
    /**
     * Set and cleared only by turnOnPhoneAlarm and turnOffPhoneAlarm; togglePhoneAlarm uses it to
     * pick between them.
     */
    private boolean isPhoneAlarmPlaying = false;
    /**
     * Audio mode saved before the alarm switches to communication mode, and restored when the
     * alarm is turned off.
     */
    private int audioManagerMode;
    /**
     * Time and address of the last single press. Both are reset after a double click, so a third
     * quick press starts a new pair.
     */
    private long lastClickTime;
    private String lastClickedAddress;
    private AsyncRingtonePlayer ringtonePlayer;
    /**
     * Pending "lost" notification timers, keyed by tag address; notifyInRange cancels one when the
     * tag comes back before it fires.
     */
    private HashMap<String, Subscription> disconnectedSubscriptions = new HashMap<>();
    private Subscription startAlarmSubscription = Subscriptions.empty();
    /**
     * Completes when the latest stop-alarm write has finished. While it is non-null, startAlarm
     * waits for it.
     */
    private BehaviorSubject<Void> delayedStopAlarmSubject;
    private RxBleClient rxBleClient;

    @Override
    public void onCreate() {
        super.onCreate();
        uniqueIntentQueue = new UniqueIntentQueue();
        gtagApiFacade = GtagApplication.getGtagApiFacade();
        broadcaster = ServiceBroadcaster.create(this);
        rxBleClient = RxBleClient.create(this);
        RxBleClient.setLogLevel(Log.DEBUG);
        // A single press stops distance tracking for that tag and broadcasts a distance of -1.
        compositeSubscription.add(buttonClick.asObservable().subscribe(address -> {
                    Gtag gtag = gtags.get(address);
                    stopTrackingDistance(address);
                    broadcaster.distanceChangedNotification(gtag, -1);
                },
                Throwable::printStackTrace));
        // A double press toggles the phone alarm, except during a call or while the static update
        // flag is set.
        compositeSubscription.add(
                doubleButtonClick.asObservable()
                        .subscribe(address -> {
                            if (!isInTelephoneCall() && !updateInProgress) {
                                togglePhoneAlarm(address);
                            }
                        },
                        Throwable::printStackTrace));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // stopSelf only asks the system to stop the service; the subscriptions made above stay
        // until onDestroy.
        if (!isBluetoothOn() || isAirplaneModeOn(getApplicationContext())) {
            this.stopSelf();
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts this sticky service. Every connection is
        // dropped and the tag list is rebuilt from storage.
        if (intent == null) {
            closeAllGtagsConnections();
            syncWithStorage();
            return Service.START_STICKY;
        }

        // When the queue does not take the intent, as a duplicate of one already waiting, nothing
        // more is done.
        if (!enqueueIntentIfUnique(intent)) {
            return Service.START_STICKY;
        }

        // The intent stays queued; it is pulled when the running async operation ends.
        if (isAsyncOperationInProgress()) {
            return Service.START_STICKY;
        }

        handleNextIntentOrStopServiceIfPossible();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        // A null address cancels the pending alarm start and the RSSI polling. HashMap.get(null)
        // finds no entry, so no stop-alarm write is sent.
        stopTrackingDistance(null);
        closeAllGtagsConnections();
        // Closing starts lost timers for connected tags; they end with the service.
        for (Subscription subscription : disconnectedSubscriptions.values()) {
            subscription.unsubscribe();
        }
        // Restores the saved audio mode and speakerphone state if the phone alarm was playing.
        turnOffPhoneAlarm();
        if (ringtonePlayer != null) {
            audioManager.setSpeakerphoneOn(false);
            ringtonePlayer.quit();
        }
        super.onDestroy();
    }

    private boolean enqueueIntentIfUnique(Intent intent) {
        return uniqueIntentQueue.offer(intent);
    }

    private Intent pollFirstIntentFromQueue() {
        return uniqueIntentQueue.poll();
    }

    /**
     * Pulls and dispatches at most one intent, and only when no async operation is running; an
     * empty queue does nothing.
     */
    private void handleNextIntentOrStopServiceIfPossible() {
        if (isAsyncOperationInProgress()) {
            return;
        }

        Intent intent = pollFirstIntentFromQueue();
        if (intent != null) {
            dispatchIntent(intent);
        }
    }

    private boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private BluetoothManager getBluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        }

        return bluetoothManager;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return getBluetoothManager().getAdapter();
    }

    private boolean isAsyncOperationInProgress() {
        return asyncOperationsInProgress > 0;
    }

    private void dispatchIntent(Intent intent) {
        engineIntentParser.parse(intent);
    }

    private void startTrackingDistance(String address) {
        // Also added to the composite so that onDestroy cancels it. The emitted values are thrown
        // away, because the reads are made for their side effect on the connection object.
        pollingSubscription.unsubscribe();
        pollingSubscription = createObservableWhichPollsRssiForGtag(address)
                .subscribe(value -> {
                }, Throwable::printStackTrace);
        compositeSubscription.add(pollingSubscription);
    }

    private void startAlarm(String address) {
        // Assumes the address has a connection object. Tags of any other type get no alarm write.
        if (gtagBles.get(address).getType().equals(GTAG2_NAME)) {
            // wait until a pending stop-alarm write has completed before starting again
            if (delayedStopAlarmSubject != null) {
                // The start is chained to the completion of the pending stop write, so the tag
                // receives stop and then start in order. stopTrackingDistance and notifyOutOfRange
                // cancel this waiting start.
                startAlarmSubscription = delayedStopAlarmSubject.subscribe(
                        aVoid -> {}, Throwable::printStackTrace, () -> gtagBles.get(address).startAlarm());
            } else {
                GtagBle gtagBle = gtagBles.get(address);
                if (gtagBle != null) {
                    gtagBle.startAlarm();
                }
            }
        }
    }

    private void stopTrackingDistance(String address) {
        // A start that is still waiting for a stop write is cancelled as well, so stopping never
        // lets a late start through.
        startAlarmSubscription.unsubscribe();
        pollingSubscription.unsubscribe();
        if (gtagBles.get(address) != null) {
            if (gtagBles.get(address).getType().equals(GTAG2_NAME)) {
                // The stop write's subject is kept so that a later startAlarm can wait for it to
                // finish.
                final BehaviorSubject<Void> stopAlarmSubject = gtagBles.get(address).stopAlarm();
                delayedStopAlarmSubject = stopAlarmSubject;
                // Only the newest stop write clears the field, so a start still waits for a later
                // stop write that is pending.
                delayedStopAlarmSubject.subscribe(o -> {}, Throwable::printStackTrace, () -> {
                    if (delayedStopAlarmSubject == stopAlarmSubject) {
                        delayedStopAlarmSubject = null;
                    }
                });
            }
        }
    }

    @RxLogObservable
    private Observable<Object> createObservableWhichPollsRssiForGtag(String address) {
        // The first read is made at once, then one every RSSI_POLLING_PERIOD seconds on RxJava's
        // computation scheduler. The connection object is looked up again on every tick.
        return Observable.interval(0, RSSI_POLLING_PERIOD, TimeUnit.SECONDS)
                .map(interval -> {
                    Log.d(TAG, "interval " + interval);
                    gtagBles.get(address).readRssi();
                    return null;
                });
    }

    private void readFirmwareVersion(Gtag gtag) {
        GtagBle gtagBle = gtagBles.get(gtag.address());
        if (gtagBle != null) {
            gtagBle.readFirmwareVersion();
        }
    }

    private void readProductionDate(Gtag gtag) {
        GtagBle gtagBle = gtagBles.get(gtag.address());
        if (gtagBle != null) {
            gtagBle.readProductionDate();
        }
    }

    private void stopBatteryLevelNotification(Gtag gtag) {
        GtagBle gtagBle = gtagBles.get(gtag.address());
        if (gtagBle != null) {
            gtagBle.stopBatteryLevelNotification();
        }
    }

    private void startBatteryLevelNotification(Gtag gtag) {
        GtagBle gtagBle = gtagBles.get(gtag.address());
        if (gtagBle != null) {
            gtagBle.startBatteryLevelNotification();
        }
    }

    private void firmwareUpdate(Gtag gtag, byte[] allBytes) {
        // Unlike the read helpers above, these firmware update writes assume the tag has a
        // connection object and do not check for null.
        gtagBles.get(gtag.address()).sendFirmwareUpdate(allBytes);
    }

    private void setSuotaPatchLength(Gtag gtag, int patchLength) {
        gtagBles.get(gtag.address()).sendSuotaPatchLength(patchLength);
    }

    private void setMemoryParameters(Gtag gtag, byte[] memoryParameters) {
        gtagBles.get(gtag.address()).sendMemoryParameters(memoryParameters);
    }

    private void setPortParameters(Gtag gtag, byte[] portParameters) {
        gtagBles.get(gtag.address()).sendPortParameters(portParameters);
    }

    private void abortConnectionRetries(Gtag gtag) {
        // Stops retries on every tag except the one given. In the example A, B and C with A given,
        // only B and C stop retrying.
        for (GtagBle gtagBle : gtagBles.values()) {
            if (!gtagBle.getAddress().equals(gtag.address()))
                gtagBle.abortConnectionRetries();
        }
    }

    private void resumeConnectionRetries() {
        // Calls connect on every connection object; resuming retries relies on connect.
        for (GtagBle gtagBle : gtagBles.values()) {
            gtagBle.connect();
        }
    }

    private void syncWithStorage() {
        // Storage is read at call time. The Observable then emits that list synchronously when
        // subscribed.
        List<Gtag> allGtags = gtagApiFacade.getAllGtags();
        // processNewGtagsLists raises the counter before this subscription's completion lowers it,
        // so the count never reaches zero between the two stages.
        asyncOperationsInProgress++;
        Subscription subscription = Observable.<List<Gtag>>create(subscriber -> {
            subscriber.onNext(allGtags);
            subscriber.onCompleted();
        })
                .subscribe((List<Gtag> storedGtags) -> {
                    // Diff against the tracked set. With A and B tracked and B and C stored, A
                    // becomes obsolete, C becomes new, and B's model is replaced in place.
                    ArrayList<Gtag> newGtags = new ArrayList<>();
                    ArrayList<String> obsoleteGtags = new ArrayList<>(gtags.keySet());

                    for (Gtag gtag : storedGtags) {
                        String address = gtag.address();
                        if (gtags.containsKey(address)) {
                            obsoleteGtags.remove(address);
                            gtags.put(address, gtag);
                        } else {
                            newGtags.add(gtag);
                        }
                    }

                    // processNewGtagsLists receives the obsolete addresses and the new tags as
                    // separate lists.
                    GtagBleEngine.this.processNewGtagsLists(obsoleteGtags, newGtags);
                }, (Throwable throwable) -> {
                    asyncOperationsInProgress--;
                    handleNextIntentOrStopServiceIfPossible();
                }, () -> {
                    asyncOperationsInProgress--;
                    handleNextIntentOrStopServiceIfPossible();
                });
        compositeSubscription.add(subscription);
    }

    private void processNewGtagsLists(ArrayList<String> obsoleteGtagsAddresses, ArrayList<Gtag> newGtags) {
        asyncOperationsInProgress++;
        Observable<String> addresses = Observable.from(obsoleteGtagsAddresses);
        // The model is looked up before stopTrackingGtag removes it from gtags.
        Observable<Gtag> obsoleteGtags = addIntervalToObservable(addresses)
                .map(address -> gtags.get(address))
                .doOnNext(gtag -> stopTrackingGtag(gtag.address()));

        Observable<Gtag> newGtagsObservable = addIntervalToObservable(Observable.from(newGtags))
                .doOnNext(gtag -> {
                    gtags.put(gtag.address(), gtag);
                    startTrackingGtag(gtag.address());
                });

        // concat removes every obsolete tag before any new one is connected. With one obsolete and
        // two new tags, the steps fall about 0.5 s, 1.0 s and 1.5 s after the subscription starts.
        Subscription subscription = Observable.concat(obsoleteGtags, newGtagsObservable)
                .subscribe(Actions.empty(),
                        (Throwable throwable) -> {
                            asyncOperationsInProgress--;
                            handleNextIntentOrStopServiceIfPossible();
                        },
                        () -> {
                            asyncOperationsInProgress--;
                            handleNextIntentOrStopServiceIfPossible();
                        });

        compositeSubscription.add(subscription);

    }

    // spaces the emitted items INTERVAL milliseconds apart, on the main thread
    private <T> Observable<T> addIntervalToObservable(Observable<T> observable) {
        // zip makes each item wait for one tick and drops the tick value. Ticks arrive on the
        // computation scheduler, so the map work is moved to the main thread.
        return observable.zipWith(
                Observable.interval(INTERVAL, INTERVAL, TimeUnit.MILLISECONDS),
                (item, aLong) -> item).observeOn(AndroidSchedulers.mainThread());
    }

    private void connect(String address) {
        // The caller must already have put the model into gtags, since its type picks how the
        // connection object behaves. The engine itself is passed as every listener.
        GtagBle gtagBle = new GtagBle(this,
                rxBleClient.getBleDevice(address),
                gtags.get(address).getType(),
                this, this, this);

        gtagBle.setFirmwareVersionListener(this);
        gtagBle.setProductionDateListener(this);
        gtagBle.setCharacteristicWriteFailureListener(this);
        gtagBle.setServerStatusListener(this);

        // Registered before connect so that callbacks arriving for this address find their
        // connection object.
        gtagBles.put(address, gtagBle);
        gtagBle.connect();
    }

    private void closeAllGtagsConnections() {
        // The keys are copied because stopTrackingGtag removes entries from gtags during the loop.
        // Each tag is first marked out of range, which persists it and may start a lost timer.
        for (String address : new HashSet<>(gtags.keySet())) {
            notifyOutOfRange(gtags.get(address));
            stopTrackingGtag(address);
        }
    }

    @Override
    public void onRefreshTrackingGtags() {
        syncWithStorage();
    }

    @Override
    public void onStartTrackingDistance(Gtag gtag) {
        startTrackingDistance(gtag.address());
    }

    @Override
    public void onStartAlarm(Gtag gtag) {
        startAlarm(gtag.address());
    }

    @Override
    public void onStopTrackingDistance(Gtag gtag) {
        stopTrackingDistance(gtag.address());
    }

    @Override
    public void onStopPhoneRinging() {
        turnOffPhoneAlarm();
    }

    @Override
    public void onCloseConnections() {
        // The counter is held for three seconds after closing, so queued intents wait that long
        // before running.
        asyncOperationsInProgress++;
        closeAllGtagsConnections();
        // A single tick after three seconds (take(1)), observed on the main thread, where the
        // counter is lowered.
        Observable.interval(3, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(Actions.empty(),(Throwable throwable) -> {
            asyncOperationsInProgress--;
            handleNextIntentOrStopServiceIfPossible();
        }, () -> {
            asyncOperationsInProgress--;
            handleNextIntentOrStopServiceIfPossible();
        });
    }

    @Override
    public void onFirmwareUpdate(Gtag gtag, byte[] allBytes) {
        firmwareUpdate(gtag, allBytes);
    }

    @Override
    public void onSetSuotaPatchLength(Gtag gtag, int patchLength) {
        setSuotaPatchLength(gtag, patchLength);
    }

    @Override
    public void onSetMemoryParameters(Gtag gtag, byte[] memoryParameters) {
        setMemoryParameters(gtag, memoryParameters);
    }

    @Override
    public void onSetPortParameters(Gtag gtag, byte[] portParameters) {
        setPortParameters(gtag, portParameters);
    }

    @Override
    public void onAbortConnectionRetries(Gtag gtag) {
        abortConnectionRetries(gtag);
    }

    @Override
    public void onResumeConnectionRetries() {
        resumeConnectionRetries();
    }

    @Override
    public void onReadFirmwareVersion(Gtag gtag) {
        readFirmwareVersion(gtag);
    }

    @Override
    public void onReadProductionDate(Gtag gtag) {
        readProductionDate(gtag);
    }

    @Override
    public void onStopBatteryLevelNotification(Gtag gtag) {
        stopBatteryLevelNotification(gtag);
    }

    @Override
    public void onStartBatteryLevelNotification(Gtag gtag) {
        startBatteryLevelNotification(gtag);
    }

    private void startTrackingGtag(String address) {
        connect(address);
    }

    /**
     * Assumes the address has a connection object. The model and the connection object are removed
     * together.
     */
    private void stopTrackingGtag(String address) {
        gtags.remove(address);
        gtagBles.get(address).close();
        gtagBles.remove(address);


    }

    @Override
    public void informDistance(GtagDistance gtagDistance) {
        broadcaster.distanceChangedNotification(gtags.get(gtagDistance.gtagAddress), gtagDistance.distance);
    }

    @Override
    public void informFirmwareVersion(GtagFirmwareVersion firmwareVersion) {
        Gtag gtag = gtags.get(firmwareVersion.address);
        broadcaster.firmwareReadNotification(gtag, firmwareVersion.version);
    }

    @Override
    public void informProductionDate(GtagProductionDate productionDate) {
        Gtag gtag = gtags.get(productionDate.address);
        broadcaster.productionDateReadNotification(gtag, productionDate.date);
    }

    @Override
    public void informWriteCharacteristicFailure(String address, byte[] failedData) {
        Gtag gtag = gtags.get(address);
        broadcaster.writeCharacteristicFailure(gtag, failedData);
    }


    @Override
    public void informServerStatus(GtagServerStatus serverStatus) {
        Gtag gtag = gtags.get(serverStatus.address);
        broadcaster.serverStatusReadNotification(gtag, serverStatus.status);
    }

    @Override
    public void connected(String address) {
        Gtag gtag = gtags.get(address);
        notifyInRange(gtag);
        readFirmwareVersion(gtag);
    }

    @Override
    public void disconnected(String address) {
        // Stops RSSI polling whichever tag was being polled, not only the one that disconnected.
        pollingSubscription.unsubscribe();
        Gtag gtag = gtags.get(address);
        notifyOutOfRange(gtag);
    }

    private void notifyOutOfRange(Gtag gtag) {
        // The tag is persisted both before and after its connected flag changes.
        GtagsStorage.put(gtag);
        // Work that only applies on a real change from connected to disconnected: the location is
        // saved and any pending alarm start is dropped.
        if (gtag.isConnected()) {
            final LocationStorage locationStorage = new LocationStorage(this);
            // A phone that knows no place yet gives null first; the fresh place that follows is
            // still told.
            locationStorage.updateLastKnownLocation(gtag)
                    .filter(location -> location != null)
                    .subscribe(location -> notifyLocation(gtag, location), Throwable::printStackTrace);
            // Clearing the stop-write subject means a later startAlarm writes at once instead of
            // waiting on the old link.
            delayedStopAlarmSubject = null;
            startAlarmSubscription.unsubscribe();
        }
        broadcaster.rangeStatusChangedNotification(gtag, false);

        if (gtag.isConnected()) {
            // Any earlier timer for the tag is replaced, so at most one lost notification is
            // pending per address.
            if (shouldNotifyOutOfRange(gtag)) {
                Subscription subscription = disconnectedSubscriptions.get(gtag.address());
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                // the lost notification is delayed so a quick reconnect can cancel it
                Subscription timer = Observable.timer(getResources().getInteger(R.integer.lostKeeperNotificationDelay), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // The timer removes itself from the map before showing the
                            // notification, so notifyInRange no longer treats it as pending.
                            disconnectedSubscriptions.remove(gtag.address());
                            notifySystemOutOfRange(gtag);
                        }, Throwable::printStackTrace);
                disconnectedSubscriptions.put(gtag.address(), timer);
            }
        }
        gtag.setConnected(false);
        GtagsStorage.put(gtag);
    }

    private void notifyLocation(Gtag gtag, Location location) {
        Log.d(TAG, "Location: " + location.getLongitude() + " : " + location.getLatitude());
        broadcaster.locationNotification(gtag, location);
    }

    private void notifyInRange(Gtag gtag) {
        broadcaster.rangeStatusChangedNotification(gtag, true);
        // Only a change from disconnected to connected is acted on; repeated connected callbacks
        // just broadcast and persist.
        if (!gtag.isConnected()) {
            // A pending lost timer is cancelled even when found notifications are off.
            if (shouldNotifyInRange(gtag) || disconnectedSubscriptions.containsKey(gtag.address())) {
                Subscription subscription = disconnectedSubscriptions.get(gtag.address());
                // When a lost timer was pending, it is cancelled and no found notification is
                // shown. For example, a tag that drops and returns within the delay produces
                // neither notification.
                if (subscription != null) {
                    subscription.unsubscribe();
                    disconnectedSubscriptions.remove(gtag.address());
                } else {
                    notifySystemInRange(gtag);
                }

            }
        }
        gtag.setConnected(true);
        GtagsStorage.put(gtag);
    }

    @Override
    public void buttonPressed(String address, byte value) {
        if (LOG)
            Log.d(TAG, "buttonPressed " + value + " on thread " + Thread.currentThread().toString());
        // Every press, the second of a double included, is sent as a single click first.
        buttonClick.onNext(address);
        long currentTime = System.currentTimeMillis();
        // a second press on the same tag within CLICK_INTERVAL counts as a double click
        if (address.equals(lastClickedAddress) && currentTime - lastClickTime < CLICK_INTERVAL) {
            lastClickTime = 0;
            lastClickedAddress = null;
            doubleButtonClick.onNext(address);
        } else {
            lastClickTime = currentTime;
            lastClickedAddress = address;
        }
    }

    private boolean shouldNotifyInRange(Gtag gtag) {
        // Needs both the tag's master switch and its specific found or lost switch.
        return gtag.isNotificationEnabled() && gtag.isInRangeNotificationEnabled();
    }

    private boolean shouldNotifyOutOfRange(Gtag gtag) {
        return gtag.isNotificationEnabled() && gtag.isOutOfRangeNotificationEnabled();
    }

    private void notifySystemInRange(Gtag gtag) {
        Intent intent = new Intent(this, StartUpActivity.class);
        NotificationsUtils.showNotification(this,
                getString(R.string.notification_found_title),
                getString(R.string.notification_found_body).replace("%@", gtag.name()),
                intent);
    }

    private void notifySystemOutOfRange(Gtag gtag) {
        Intent intent = new Intent(this, StartUpActivity.class);
        NotificationsUtils.showNotification(this,
                getString(R.string.notification_lost_title),
                getString(R.string.notification_lost_body).replace("%@", gtag.name()),
                intent);
    }

    private void togglePhoneAlarm(String address) {
        if (isPhoneAlarmPlaying) {
            turnOffPhoneAlarm();
        } else {
            turnOnPhoneAlarm(address);
        }

    }

    private void turnOnPhoneAlarm(String address) {

        // The player is created on first use and kept for later alarms; onDestroy quits it.
        if (ringtonePlayer == null) {
            ringtonePlayer = new AsyncRingtonePlayer(this);
        }
        audioManager.setSpeakerphoneOn(true);
        // The current mode is saved before switching to communication mode, so turnOffPhoneAlarm
        // can restore it.
        audioManagerMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        ringtonePlayer.play();
        isPhoneAlarmPlaying = true;
        Intent intent = new Intent("find.mobile.using.keeper");
        ComponentName cn = new ComponentName(getPackageName(), FindPhoneActivity.class.getName());
        intent.setComponent(cn);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FindPhoneActivity.ADDRESS_EXTRA, address);
        startActivity(intent);
        broadcaster.findMobile(true);
    }

    private void turnOffPhoneAlarm() {
        // If the alarm never played, the audio settings are left as they are, yet the broadcast
        // still reports the alarm as off.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            audioManager.setMode(audioManagerMode);
            isPhoneAlarmPlaying = false;
            audioManager.setSpeakerphoneOn(false);
        }
        broadcaster.findMobile(false);
    }

    private boolean isInTelephoneCall() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // OFFHOOK means a call is dialing, active or on hold.
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * Only read here, by the double-click handler; while true, double presses do not toggle the
     * phone alarm.
     */
    public static boolean updateInProgress = false;

}
