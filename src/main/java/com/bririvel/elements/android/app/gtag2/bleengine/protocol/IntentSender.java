/*
 * Delivers intents by starting an explicit service. create turns the target class into a
 * ComponentName, and send stamps that component on the intent before calling startService.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

final class IntentSender {

  static IntentSender create(Context context, Class<?> clazz) {
    ComponentName name = new ComponentName(context, clazz);
    return new IntentSender(context, name);
  }

  private final Context context;
  private final ComponentName target;

  private IntentSender(Context context, ComponentName target) {
    this.context = context;
    this.target = target;
  }

  /* package */
  boolean send(Intent intent) {
    // This sets the component on the caller's own Intent object, changing it in place.
    intent.setComponent(target);
    // startService returns null when no matching service exists, which makes send return false.
    return context.startService(intent) != null;
  }
}
