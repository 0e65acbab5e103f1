/*
 * Callbacks that IntentParser invokes, one per request action it recognises. A Gtag or byte-array
 * argument is null when the matching extra was missing, and suotaPatchLength is -1 in that case.
 * Implementations run on whatever thread calls IntentParser.parse.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

public interface IntentParserInteractor {
  void onRefreshTrackingGtags();

  void onStartTrackingDistance(Gtag gtag);

  void onStopTrackingDistance(Gtag gtag);

  void onStartAlarm(Gtag gtag);

  void onCloseConnections();

  void onFirmwareUpdate(Gtag gtag, byte[] patch);

  void onSetSuotaPatchLength(Gtag gtag, int suotaPatchLength);

  void onStopPhoneRinging();

  void onReadFirmwareVersion(Gtag gtag);

  void onReadProductionDate(Gtag gtag);

  void onStopBatteryLevelNotification(Gtag gtag);

  void onStartBatteryLevelNotification(Gtag gtag);

  void onSetMemoryParameters(Gtag gtag, byte[] bytes);

  void onSetPortParameters(Gtag gtag, byte[] bytes);

  void onAbortConnectionRetries(Gtag gtag);

  void onResumeConnectionRetries();
}
