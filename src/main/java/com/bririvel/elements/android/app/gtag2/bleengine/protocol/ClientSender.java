/*
 * Packs each request for the Gtag service into an Intent, tags it with the service category and
 * starts the target service component through IntentSender. Each public method picks an action
 * string from IntentUtils and attaches the Gtag under EXTRAS_GTAG, plus a byte array or an int for
 * some requests. IntentParser reads the same keys on the receiving side. Calls are
 * fire-and-forget: no public method passes on the boolean from send.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import static com.bririvel.elements.android.app.gtag2.bleengine.protocol.IntentUtils.*;

import android.content.Context;
import android.content.Intent;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

public class ClientSender {

  /**
   * The constructor is private, so this factory is the only way to build one; it binds the sender
   * to an explicit ComponentName for targetClass within context.
   */
  public static ClientSender create(Context context, Class<?> targetClass) {
    return new ClientSender(IntentSender.create(context, targetClass));
  }

  private final IntentSender sender;

  private ClientSender(IntentSender sender) {
    this.sender = sender;
  }

  private boolean send(Intent intent) {
    // IntentParser.parse returns false for any intent without this category before it looks at the
    // action, so every request needs it.
    intent.addCategory(CATEGORY_GTAG_SERVICE);
    // True only when startService found a matching service component.
    return sender.send(intent);
  }

  public void refreshTrackingGtagsRequest() {
    send(new Intent(ACTION_REFRESH_TRACKING_GTAGS_REQ));
  }

  public void closeConnections() {
    send(new Intent(CLOSE_CONNECTIONS));
  }

  public void startTrackingDistanceRequest(Gtag gtag) {
    send(new Intent(ACTION_START_TRACKING_DISTANCE_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void stopTrackingDistanceRequest(Gtag gtag) {
    send(new Intent(ACTION_STOP_TRACKING_DISTANCE_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void startAlarm(Gtag gtag) {
    send(new Intent(ACTION_START_ALARM_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void stopPhoneRinging() {
    send(new Intent(ACTION_STOP_PHONE_RINGING));
  }

  /**
   * The patch goes under EXTRAS_BYTES, which the parser reads back with getByteArrayExtra.
   */
  public void firmwareUpdate(Gtag gtag, byte[] patch) {
    send(new Intent(ACTION_START_FIRMWARE_UPDATE)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, patch));
  }

  public void readFirmwareVersion(Gtag gtag) {
    send(new Intent(ACTION_READ_FIRMWARE_VERSION_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void readProductionDate(Gtag gtag) {
    send(new Intent(ACTION_READ_PRODUCTION_DATE_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void stopBatteryLevelNotification(Gtag gtag) {
    send(new Intent(ACTION_STOP_BATTERY_NOTIFICATION_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void startBatteryLevelNotification(Gtag gtag) {
    send(new Intent(ACTION_START_BATTERY_NOTIFICATION_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void sendSignal(Gtag gtag, byte[] bytes) {
    send(new Intent(ACTION_SEND_SIGNAL)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, bytes));
  }

  /**
   * The receiver reads this int with a default of -1, so leaving it out shows up there as -1.
   */
  public void setSuotaPatchLength(Gtag gtag, int suotaPatchLength) {
    send(new Intent(ACTION_SET_SUOTA_PATCH_LENGTH)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_SUOTA_PATCH_LENGTH, suotaPatchLength));
  }

  public void setMemoryParameters(Gtag gtag, byte[] bytes) {
    send(new Intent(ACTION_SET_MEMORY_PARAMETERS_REQ)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, bytes));
  }

  public void setPortParameters(Gtag gtag, byte[] bytes) {
    send(new Intent(ACTION_SET_PORT_PARAMETERS_REQ)
        .putExtra(EXTRAS_GTAG, gtag)
        .putExtra(EXTRAS_BYTES, bytes));
  }

  public void abortConnectionRetries(Gtag gtag) {
    send(new Intent(ACTION_ABORT_CONNECTION_RETRIES_REQ)
        .putExtra(EXTRAS_GTAG, gtag));
  }

  public void resumeConnectionRetries() {
    send(new Intent(ACTION_RESUME_CONNECTION_RETRIES_REQ));
  }
}
