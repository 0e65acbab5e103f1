/*
 * Fans out intents from the service to the client. The caller registers a receiver with
 * newIntentFilter and feeds each received intent to parse, which pushes it into one shared
 * PublishSubject. Each notification method returns a new Observable chain over that subject, which
 * filters by action and maps the extras into typed values. PublishSubject does not replay, so a
 * subscriber sees only intents parsed after it subscribes. The filtering and mapping run
 * synchronously on the thread that calls parse.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import static com.bririvel.elements.android.app.gtag2.bleengine.protocol.IntentUtils.*;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.Pair;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxClientIntentParser {

  /**
   * Calling equals on the constant makes an intent with no action give false instead of throwing.
   */
  private static boolean hasAction(Intent intent, String action) {
    return action.equals(intent.getAction());
  }

  /**
   * Shared by every notification stream. The field is private and nothing in this class completes
   * it.
   */
  private final PublishSubject<Intent> publisher = PublishSubject.create();

  public IntentFilter newIntentFilter() {
    IntentFilter filter = new IntentFilter();
    // An IntentFilter also admits intents that carry no categories at all, so this alone does not
    // guarantee the category is present.
    filter.addCategory(CATEGORY_GTAG_SERVICE);

    filter.addAction(ACTION_REFRESH_TRACKING_GTAGS_RESP);
    filter.addAction(ACTION_RANGE_STATUS_CHANGED_NOTIFICATION);
    filter.addAction(ACTION_DISTANCE_CHANGED_NOTIFICATION);
    filter.addAction(ACTION_READ_FIRMWARE_VERSION_RESP);
    filter.addAction(ACTION_READ_PRODUCTION_DATE_RESP);
    filter.addAction(ACTION_BATTERY_STATUS_CHANGED_NOTIFICATION);
    filter.addAction(ACTION_FIND_MOBILE);
    filter.addAction(ACTION_SERVER_STATUS_NOTIFICATION_RESP);
    filter.addAction(ACTION_LOCATION_NOTIFICATION);
    filter.addAction(ACTION_WRITE_CHARACTERISTIC_FAILURE_RESP);
    // This action is also a request that ClientSender sends, and it is listed here so the same
    // action can arrive at the client too.
    filter.addAction(ACTION_STOP_PHONE_RINGING);
    return filter;
  }

  public void parse(Intent intent) {
    // This repeats the category check, since the receiver's filter can still admit intents without
    // a category.
    if (!intent.hasCategory(CATEGORY_GTAG_SERVICE)) {
      return;
    }

    // Skips emitting once the subject has completed, because values pushed after completion would
    // not reach anyone.
    if (!publisher.hasCompleted()) {
      publisher.onNext(intent);
    }
  }

  public Observable<Map<Gtag, Boolean>> notificationRefreshTrackingGtags() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_REFRESH_TRACKING_GTAGS_RESP))
        .map(intent -> {
          Gtag[] gtags = (Gtag[]) intent.getParcelableArrayExtra(IntentUtils.EXTRAS_GTAG_ARRAY);
          boolean[] status = intent.getBooleanArrayExtra(IntentUtils.EXTRAS_RANGE_STATUS_ARRAY);
          // Pairs the two arrays by index, with the size taken from gtags. For example, gtags [A,
          // B] with status [true, false] gives {A=true, B=false}. If a Gtag appears twice, the
          // later index wins. A missing array or a shorter status array throws here, and the error
          // ends that subscriber's stream.
          int size = gtags.length;

          Map<Gtag, Boolean> hashMap = new HashMap<>(size);
          for (int i = 0; i < size; i++) {
            hashMap.put(gtags[i], status[i]);
          }

          return hashMap;
        });
  }

  /**
   * The range status defaults to false when its extra is missing.
   */
  public Observable<Pair<Gtag, Boolean>> notificationRangeStatusChanged() {
    return publisher.asObservable()
        .filter(intent ->
            hasAction(intent, ACTION_RANGE_STATUS_CHANGED_NOTIFICATION))

        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getBooleanExtra(IntentUtils.EXTRAS_RANGE_STATUS, false)));
  }

  /**
   * Either element of the pair is null when its extra is absent.
   */
  public Observable<Pair<Gtag,Location>> notificationLastKnownLocation() {
    return publisher.asObservable()
            .filter(intent ->
                    hasAction(intent, ACTION_LOCATION_NOTIFICATION))

            .map(intent -> Pair.create(
                    (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
                    (Location) intent.getParcelableExtra(IntentUtils.EXTRAS_LOCATION)
            ));
  }

  public Observable<Pair<Gtag, Double>> notificationDistanceChanged() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_DISTANCE_CHANGED_NOTIFICATION))
        .map(intent -> {
          Gtag gtag = intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG);
          // If the distance extra is missing, the pair is (gtag, -1.0).
          double distance = intent.getDoubleExtra(IntentUtils.EXTRAS_DISTANCE, -1);

          return Pair.create(gtag, distance);
        });
  }

  /**
   * The battery status defaults to -1 when its extra is missing.
   */
  public Observable<Pair<Gtag, Integer>> notificationBatteryStatusChanged() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_BATTERY_STATUS_CHANGED_NOTIFICATION))
        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getIntExtra(IntentUtils.EXTRAS_BATTERY_STATUS, -1)));
  }

  /**
   * Emits false when the boolean extra is missing.
   */
  public Observable<Boolean> findMobile() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_FIND_MOBILE))
        .map(intent -> intent.getBooleanExtra(IntentUtils.EXTRAS_BOOLEAN, false));
  }

  /**
   * Each matching intent emits a null item; subscribers learn only that the event happened.
   */
  public Observable<Void> stopPhoneRinging() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_STOP_PHONE_RINGING))
        .map(intent -> null);
  }

  /**
   * The version string is null when its extra is missing.
   */
  public Observable<Pair<Gtag, String>> notificationFirmwareVersionRead() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_READ_FIRMWARE_VERSION_RESP))
        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getStringExtra(IntentUtils.EXTRAS_FIRMWARE_VERSION)));
  }

  /**
   * The date string is null when its extra is missing.
   */
  public Observable<Pair<Gtag, String>> notificationProductionDateRead() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_READ_PRODUCTION_DATE_RESP))
        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getStringExtra(IntentUtils.EXTRAS_PRODUCTION_DATE)));
  }

  /**
   * The byte array is null when EXTRAS_BYTES is absent.
   */
  public Observable<Pair<Gtag, byte[]>> notificationWriteCharacteristicFailure() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_WRITE_CHARACTERISTIC_FAILURE_RESP))
        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES)));
  }

  /**
   * Uses the same EXTRAS_BYTES key as the write-failure stream; only the action tells the two
   * apart.
   */
  public Observable<Pair<Gtag, byte[]>> notificationServerStatusRead() {
    return publisher.asObservable()
        .filter(intent -> hasAction(intent, ACTION_SERVER_STATUS_NOTIFICATION_RESP))
        .map(intent -> Pair.create(
            (Gtag) intent.getParcelableExtra(IntentUtils.EXTRAS_GTAG),
            intent.getByteArrayExtra(IntentUtils.EXTRAS_BYTES)));
  }
}
