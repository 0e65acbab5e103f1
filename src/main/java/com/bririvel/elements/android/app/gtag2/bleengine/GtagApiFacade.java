/*
 * Single entry point tying together persistent tag storage, an in-memory status cache, outbound
 * engine requests and inbound engine broadcasts. init() loads the stored tags into the cache. It
 * then starts subscriptions that parse every engine intent and copy range, battery and firmware
 * reports into the cache, so the synchronous getters reflect the latest notifications. The track
 * methods instead return per-tag filtered views of the parser's streams, and several of them send
 * the matching request when subscribed. putGtag and removeGtag keep storage, engine and cache in
 * step and announce the change to main-thread observers.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ClientSender;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.RxClientIntentParser;
import com.bririvel.elements.android.app.gtag2.bleengine.scanner.ScanResult;
import com.bririvel.elements.android.app.gtag2.bleengine.scanner.Scanner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * This facade deliver an easy to use API to control the local {@link Gtag}'s.
 */
public class GtagApiFacade {

    /**
     * Length in seconds of each scan pass inside scan(). It is independent of the total period the
     * caller passes.
     */
    private static final int SCANNING_PERIOD = 4;
    public static final String gtagFirmware[] = {"v_3.50.2.05", "v_3.50.2.06", "v_3.50.2.07", "v_3.0.6.0"};


    /**
     * Linear membership test through a list view. Matching uses equals, and a null v matches only
     * a null element.
     */
    public static boolean contains(String[] array, String v) {
        return Arrays.asList(array).contains(v);
    }

    /**
     * Battery percentages at or below this value count as low: 30 is low, 31 is not.
     */
    private static final int BATTERY_LOW_THRESHOLD = 30;
    private final GtagsStorage gtagsStorage;
    private final ClientSender clientSender;
    private final Observable<Intent> engineIntentObserver;
    private final RxClientIntentParser rxClientIntentParser;
    private final BluetoothStateObserver bluetoothStateObserver;
    private final GtagMemoryCache cache;
    private final Context context;

    /**
     * Plain publish subjects, so subscribers see only the puts and removals made after they
     * subscribe.
     */
    private PublishSubject<Gtag> gtagPutSubject = PublishSubject.create();
    private PublishSubject<Gtag> gtagRemovedSubject = PublishSubject.create();

    GtagApiFacade(GtagsStorage gtagsStorage, ClientSender clientSender, Observable<Intent> engineIntentObserver, BluetoothStateObserver bluetoothStateObserver, RxClientIntentParser rxClientIntentParser, Context context) {
        this.gtagsStorage = gtagsStorage;
        this.clientSender = clientSender;
        this.engineIntentObserver = engineIntentObserver;
        this.bluetoothStateObserver = bluetoothStateObserver;
        this.rxClientIntentParser = rxClientIntentParser;
        this.cache = new GtagMemoryCache();
        this.context = context;
    }

    /**
     * GtagApiFacade instances must be created by GtagApiFacadeCreator.
     * This method must be called just once, if not it could be duplicate subscriptions.
     */
    public void init() {
        // Seeds the cache before the subscriptions start, because the cache setters drop reports
        // for tags that have no entry yet.
        for (Gtag gtag : gtagsStorage.getAll()) {
            cache.create(gtag);
        }

        // The composite exists only inside this method, so these subscriptions stay active for as
        // long as their sources do.
        final CompositeSubscription subscriptions = new CompositeSubscription();

        // Pushes each engine broadcast into the parser, which emits on the notification streams
        // used below and by the track methods. retry resubscribes after an error so that intake
        // continues.
        subscriptions.add(
                engineIntentObserver.doOnNext(rxClientIntentParser::parse)
                        .retry()
                        .subscribe());

        subscriptions.add(
                rxClientIntentParser.notificationRangeStatusChanged()
                        .doOnNext(pair -> {
                            final Gtag gtag = pair.first;
                            final Boolean rangeStatus = pair.second;
                            cache.putRangeStatus(gtag, rangeStatus);
                        })
                        .retry()
                        .subscribe());

        // Subscribing sends a refresh request. The engine's reply, a map from tag to range status,
        // is then written to the cache entry by entry. An error completes this stream through the
        // empty fallback rather than retrying, which ends further refresh handling.
        subscriptions.add(
                rxClientIntentParser.notificationRefreshTrackingGtags()
                        .doOnSubscribe(() -> {
                            clientSender.refreshTrackingGtagsRequest();
                        })
                        .onErrorResumeNext(Observable.empty())
                        .concatMapIterable(Map::entrySet)
                        .doOnNext(gtagBooleanEntry -> {
                            final Gtag gtag = gtagBooleanEntry.getKey();
                            final Boolean rangeStatus = gtagBooleanEntry.getValue();
                            cache.putRangeStatus(gtag, rangeStatus);
                        })
                        .subscribe());

        subscriptions.add(
                rxClientIntentParser.notificationBatteryStatusChanged()
                        .doOnNext(pair -> {
                            final Gtag gtag = pair.first;
                            final Integer batteryStatus = pair.second;
                            cache.putBatteryLevel(gtag, batteryStatus);
                        })
                        .retry()
                        .subscribe());

        // Has no retry, unlike the range and battery streams, so an error here ends firmware
        // caching for the session.
        subscriptions.add(
                rxClientIntentParser.notificationFirmwareVersionRead()
                        .doOnNext(pair -> {
                            final Gtag gtag = pair.first;
                            final String firmwareVersion = pair.second;
                            cache.putFirmwareVersion(gtag, firmwareVersion);
                        })
                        .subscribe());

    }

    // API methods to manage gtags in GtagsStorage
    // -------------------------------------------------------------------------
    public List<Gtag> getAllGtags() {
        return gtagsStorage.getAll();
    }

    /**
     * Steps run in order: persist the tag, ask the engine to refresh its tracked set, ensure a
     * cache entry exists, then notify. Because create keeps an existing entry, putting a tag again
     * with a new name updates the cached name without losing its status.
     */
    public void putGtag(Gtag gtag) {
        gtagsStorage.put(gtag);
        clientSender.refreshTrackingGtagsRequest();
        cache.create(gtag);

        gtagPutSubject.onNext(gtag);
    }

    /**
     * Dropping the cache entry makes isInRange and isBatteryLow return false for this tag
     * afterwards, and the cached getters return null.
     */
    public void removeGtag(Gtag gtag) {
        gtagsStorage.remove(gtag);
        clientSender.refreshTrackingGtagsRequest();
        cache.remove(gtag);

        gtagRemovedSubject.onNext(gtag);
    }

    public Gtag getGtag(Gtag gtag) {
        // Only the argument's address is used for the lookup.
        return gtagsStorage.getByAddress(gtag.address());
    }

    public Observable<Gtag> onGtagPut() {
        // Delivery is moved to the Android main thread, but onNext itself runs on the thread that
        // called putGtag.
        return gtagPutSubject.asObservable().observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Gtag> onGtagRemoved() {
        return gtagRemovedSubject.asObservable().observeOn(AndroidSchedulers.mainThread());
    }
    // -------------------------------------------------------------------------

    /**
     * @param address Gtag address
     * @return An observable that emits when range is in or out of range related to specified address.
     */
    @NonNull
    public Observable<Boolean> trackRange(@NonNull String address) {
        // Resolves the address through storage, then delegates to the Gtag overload.
        return trackRange(gtagsStorage.getByAddress(address));
    }

    /**
     * @param gtag Gtag instance
     * @return An observable that emits when range is in or out of range related to specified Gtag.
     */
    @NonNull
    public Observable<Boolean> trackRange(@NonNull Gtag gtag) {
        // Emits only the changes that arrive after subscription and keeps no value of its own.
        // isInRange gives the last cached value.
        return rxClientIntentParser.notificationRangeStatusChanged()
                .filter(gtagBoolPair -> gtagBoolPair.first.equals(gtag))
                .map(gtagBoolPair -> gtagBoolPair.second)
                ;
    }

    /**
     * @param gtag Gtag to track last known location
     * @return An observable that emits the last known locations reported for the specified Gtag.
     */
    @NonNull
    public Observable<Location> trackLastKnownLocation(@NonNull Gtag gtag) {
        return rxClientIntentParser.notificationLastKnownLocation()
                .filter(gtagLocationPair -> gtagLocationPair.first.equals(gtag))
                .map(gtagLocationPair -> gtagLocationPair.second);
    }

    /**
     * Provide a way to know current range status of specified Gtag.
     *
     * @param gtag Gtag instance
     * @return true if gtag is in range, false otherwise.
     */
    public boolean isInRange(@NonNull Gtag gtag) {
        final Boolean rangeStatus = cache.getRangeStatus(gtag);
        // An unknown status, meaning no entry or no report yet, counts as out of range.
        return rangeStatus != null && rangeStatus;
    }

    public void startAlarm(@NonNull Gtag gtag) {
        clientSender.startAlarm(gtag);
    }

    public void stopAlarm(@NonNull Gtag gtag) {
        clientSender.stopTrackingDistanceRequest(gtag);
    }


    /**
     * @return Observable where each emitted item corresponds with the estimated distance between
     * Gtag and phone; it fails when a distance of -1 marks the end of tracking.
     */
    @NonNull
    public Observable<Double> trackDistance(@NonNull Gtag gtag) {
        // Subscribing starts distance tracking, and unsubscribing sends the stop request, which
        // also happens when the -1 marker ends the stream with an error. Example: readings 2.5,
        // 3.1 and -1.0 for this tag emit 2.5 and 3.1, then fail with "trackDistance END". Readings
        // for other tags are filtered out before the marker check.
        return rxClientIntentParser.notificationDistanceChanged()
                .doOnSubscribe(() -> clientSender.startTrackingDistanceRequest(gtag))
                .doOnUnsubscribe(() -> clientSender.stopTrackingDistanceRequest(gtag))
                .filter(gtagDistancePair -> gtagDistancePair.first.equals(gtag))
                .map(gtagDistancePair -> gtagDistancePair.second)
                .concatMap(d -> {
                    if (d == -1.0) {
                        return Observable.error(new RuntimeException("trackDistance END"));
                    } else {
                        return Observable.just(d);
                    }
                })
                ;
    }

    /**
     * @param gtag Gtag to track firmware version
     * @return An Observable that when is subscribed, an request to get firmware version is sent,
     * and when a firmware version is received, it is emitted.
     */
    @NonNull
    public Observable<String> trackFirmwareVersion(@NonNull Gtag gtag) {
        // The read request is sent on subscribe. The stream never completes, so it keeps emitting
        // any later firmware reads of this tag, including reads triggered elsewhere. init also
        // caches these values.
        return rxClientIntentParser.notificationFirmwareVersionRead()
                .filter(gtagStringPair -> gtag.equals(gtagStringPair.first))
                .map(gtagStringPair -> gtagStringPair.second)
                .doOnSubscribe(() -> clientSender.readFirmwareVersion(gtag));
    }


    @NonNull
    public Observable<String> trackProductionDate(@NonNull Gtag gtag) {
        // Same request-on-subscribe pattern as trackFirmwareVersion, applied to the production
        // date.
        return rxClientIntentParser.notificationProductionDateRead()
                .filter(gtagStringPair -> gtag.equals(gtagStringPair.first))
                .map(gtagStringPair -> gtagStringPair.second)
                .doOnSubscribe(() -> clientSender.readProductionDate(gtag));
    }

    @NonNull
    public Observable<byte[]> trackWriteCharacteristicFailure(@NonNull Gtag gtag) {
        // Passive view with no request, emitting the bytes of failed writes for this tag only.
        return rxClientIntentParser.notificationWriteCharacteristicFailure()
                .filter(gtagBytesPair -> gtag.equals(gtagBytesPair.first))
                .map(gtagBytesPair -> gtagBytesPair.second)
                ;
    }

    public void stopBatteryLevelNotification(@NonNull Gtag gtag) {
        clientSender.stopBatteryLevelNotification(gtag);
    }

    public void startBatteryLevelNotification(@NonNull Gtag gtag) {
        clientSender.startBatteryLevelNotification(gtag);
    }

    @NonNull
    public Observable<byte[]> trackServerStatus(@NonNull Gtag gtag) {
        return rxClientIntentParser.notificationServerStatusRead()
                .filter(gtagBytesPair -> gtagBytesPair.first.equals(gtag))
                .map(gtagBytesPair -> gtagBytesPair.second);
    }

    public void sendFirmwareBytes(Gtag gtag, byte[] bytes) {
        clientSender.firmwareUpdate(gtag, bytes);
    }

    public void sendSignal(Gtag gtag, byte[] bytes) {
        clientSender.sendSignal(gtag, bytes);
    }

    public void setSuotaPatchLength(Gtag gtag, int length) {
        clientSender.setSuotaPatchLength(gtag, length);
    }

    public void setMemoryParameters(Gtag gtag, byte[] value) {
        clientSender.setMemoryParameters(gtag, value);
    }

    public void setPortParameters(Gtag gtag, byte[] value) {
        clientSender.setPortParameters(gtag, value);
    }

    /**
     * Stop phone ringing.
     *
     * @return Observable that sends the request to stop phone ringing when it is subscribed.
     */
    @NonNull
    public Observable<Void> stopPhoneRinging() {
        // Nothing is sent until a caller subscribes. Each subscription sends the request again.
        return rxClientIntentParser.stopPhoneRinging().doOnSubscribe(clientSender::stopPhoneRinging);
    }

    public void abortConnectionRetries(Gtag gtag) {
        clientSender.abortConnectionRetries(gtag);
    }

    public void resumeConnectionRetries() {
        clientSender.resumeConnectionRetries();
    }

    /**
     * Runs back-to-back 4-second scans with a 1-second pause between passes until the caller's
     * period elapses, then logs every result. It then keeps results whose RSSI is at or above the
     * sensitivity and whose device is supported. Example: a sensitivity of -70 keeps -65 and drops
     * -80. Results are not deduplicated, so a device can appear again in later passes.
     */
    public Observable<Gtag> scan(int sensitivity, long period, TimeUnit timeUnit) {
        final Observable<ScanResult> scanObservable
                = Scanner.Factory.create()
                .scan(SCANNING_PERIOD, TimeUnit.SECONDS)
                .repeatWhen(completed ->
                        completed.delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                )
                .takeUntil(Observable.timer(period, timeUnit, AndroidSchedulers.mainThread()))
                .doOnNext(scanResult ->
                        Log.i("scanResult", "rssi " + scanResult.getRssi() + " address " + scanResult.getDevice().getAddress())
                )
                .filter(scanResult -> scanResult.getRssi() >= sensitivity)
                .filter(scanResult -> GtagScanResultUtils.isDeviceSupported(scanResult,context));

        final Observable<ScanResult> filteredObservable;
        // A global test flag narrows the results to test tags before they are mapped.
        if (GtagApplication.espresso) {
            filteredObservable = scanObservable.filter(GtagScanResultUtils::isEspressoGtag);
        } else {
            filteredObservable = scanObservable;
        }

        return filteredObservable.map(GtagScanResultUtils::toGtag);
    }

    @NonNull
    public Observable<BleState> observeBluetoothState() {
        // Replays the current state on subscribe, then emits state changes.
        return bluetoothStateObserver.observe();
    }

    @NonNull
    public BleState getBluetoothState() {
        return bluetoothStateObserver.getState();
    }

    public Observable<Boolean> observeFindMobile() {
        return rxClientIntentParser.findMobile();
    }

    /**
     * Provide a way to know current battery level of specified Gtag.
     * If battery level of gtag it's unknown, this method returns false.
     *
     * @param gtag Gtag instance
     * @return true if battery level is considered as 'low' (when battery level is at most
     * 30%), false otherwise.
     */
    public boolean isBatteryLow(@NonNull Gtag gtag) {
        final Integer batteryLevel = cache.getBatteryLevel(gtag);
        // An unknown level counts as not low. Example: 30 is low, while 31 and null are not.
        return batteryLevel != null && isBatteryLow(batteryLevel);
    }

    private static boolean isBatteryLow(int batteryLevel) {
        return batteryLevel <= BATTERY_LOW_THRESHOLD;
    }

    public void clearFirmwareVersion(@NonNull Gtag gtag) {
        // Clears only the value. The entry stays, so the next firmware notification fills it
        // again.
        cache.putFirmwareVersion(gtag, null);
    }

    @Nullable
    public String getFirmwareVersion(@NonNull Gtag gtag) {
        return cache.getFirmwareVersion(gtag);
    }

    @Nullable
    public String getProductionDate(@NonNull Gtag gtag) {
        return cache.getProductionDate(gtag);
    }

    @Nullable
    public String getName(@NonNull Gtag gtag) {
        // The cached name is set by create whenever the tag is loaded at init or put.
        return cache.getName(gtag);
    }

}
