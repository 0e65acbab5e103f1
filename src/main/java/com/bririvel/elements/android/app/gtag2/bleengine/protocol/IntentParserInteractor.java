package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

/**
 * These are the callbacks IntentParser invokes, one per request action. Gtag and byte[] arguments
 * may be null when the sender left the extra out.
 */
public interface IntentParserInteractor {
  void onRefreshTrackingGtags();

  void onStartTrackingDistance(Gtag extra);

  void onStopTrackingDistance(Gtag extra);

  void onStartAlarm(Gtag extra);

  void onCloseConnections();

  void onFirmwareUpdate(Gtag gtag, byte[] patch);

  void onSetSuotaPatchLength(Gtag gtag, int suotaPatchLength);

  void onStopPhoneRinging();

  void onReadFirmwareVersion(Gtag extra);

  void onReadProductionDate(Gtag extra);

  void onStopBatteryLevelNotification(Gtag extra);

  void onStartBatteryLevelNotification(Gtag extra);

  void onSetMemoryParameters(Gtag extra, byte[] extras);

  void onSetPortParameters(Gtag extra, byte[] extras);

  void onAbortConnectionRetries(Gtag extra);

  void onResumeConnectionRetries();
}
