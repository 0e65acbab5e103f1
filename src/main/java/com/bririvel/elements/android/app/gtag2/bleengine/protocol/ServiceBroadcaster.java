package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import static com.bririvel.elements.android.app.gtag2.bleengine.protocol.IntentUtils.*;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

/**
 * Builds the notification Intents that the GtagService sends to its clients and broadcasts them
 * locally. Each action string pairs with a stream in RxClientIntentParser, and ClientSender is the
 * same thing for the other direction.
 */
public class ServiceBroadcaster {

  public static ServiceBroadcaster create(Context context) {
    return new ServiceBroadcaster(IntentBroadcaster.create(context));
  }

  private final IntentBroadcaster broadcaster;

  private ServiceBroadcaster(IntentBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  /**
   * Every notification gets CATEGORY_GTAG_SERVICE because RxClientIntentParser drops any Intent
   * without it, and its filter names that category.
   */
  private boolean send(Intent intent) {
    intent.addCategory(CATEGORY_GTAG_SERVICE);
    return broadcaster.broadcast(intent);
  }

  /**
   * The public methods drop the broadcast result, so the engine never learns whether any client
   * was listening.
   */
  public void rangeStatusChangedNotification(Gtag gtag, boolean inRange) {
    send(new Intent(ACTION_RANGE_STATUS_CHANGED_NOTIFICATION)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_RANGE_STATUS, inRange));
  }

  /**
   * The distance travels as a double extra. -1 tells the client that distance tracking has ended.
   */
  public void distanceChangedNotification(Gtag gtag, double distance) {
    send(new Intent(ACTION_DISTANCE_CHANGED_NOTIFICATION)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_DISTANCE, distance));
  }

  public void locationNotification(Gtag gtag, Location location) {
    send(new Intent(ACTION_LOCATION_NOTIFICATION)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_LOCATION, location));
  }

  public void firmwareReadNotification(Gtag gtag, String firmwareVersion) {
    send(new Intent(ACTION_READ_FIRMWARE_VERSION_RESP)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_FIRMWARE_VERSION, firmwareVersion));
  }

  public void productionDateReadNotification(Gtag gtag, String productionDate) {
    send(new Intent(ACTION_READ_PRODUCTION_DATE_RESP)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_PRODUCTION_DATE, productionDate));
  }

  public void serverStatusReadNotification(Gtag gtag, byte[] status) {
    send(new Intent(ACTION_SERVER_STATUS_NOTIFICATION_RESP)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, status));
  }

  /**
   * The bytes are the value whose write failed, so the client can tell a failed alarm start
   * (0x01) from a failed stop (0x00).
   */
  public void writeCharacteristicFailure(Gtag gtag, byte[] failedData) {
    send(new Intent(ACTION_WRITE_CHARACTERISTIC_FAILURE_RESP)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, failedData));
  }

  /**
   * true when the phone started ringing after a double click, false when the ringing stopped.
   */
  public void findMobile(boolean ringing) {
    send(new Intent(ACTION_FIND_MOBILE)
        .putExtra(EXTRAS_BOOLEAN, ringing));
  }
}
