/*
 * Wraps LocalBroadcastManager so intents go only to receivers registered inside this app's
 * process. create fetches the shared instance for the context, and broadcast returns whether any
 * registered receiver matched.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class IntentBroadcaster {

  static IntentBroadcaster create(Context context) {
    return new IntentBroadcaster(LocalBroadcastManager.getInstance(context));
  }

  private final LocalBroadcastManager broadcastManager;

  private IntentBroadcaster(LocalBroadcastManager broadcastManager) {
    this.broadcastManager = broadcastManager;
  }

  boolean broadcast(Intent intent) {
    return broadcastManager.sendBroadcast(intent);
  }
}
