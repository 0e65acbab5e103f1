package com.github.alreren.rxreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Emitter;
import rx.Observable;

/**
 * Broadcast receivers as Observables. Each subscription registers its own receiver and emits
 * every intent that receiver gets; unsubscribing unregisters it. The Observables never complete.
 */
public final class RxReceiver {

    private RxReceiver() {
    }

    /**
     * Intents sent through {@link LocalBroadcastManager} (this process only) that match the
     * filter.
     */
    public static Observable<Intent> registerLocalBroadcastReceiver(final Context context, final IntentFilter intentFilter) {
        return Observable.create(emitter -> {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            final BroadcastReceiver receiver = new EmittingReceiver(emitter);
            broadcastManager.registerReceiver(receiver, intentFilter);
            emitter.setCancellation(() -> broadcastManager.unregisterReceiver(receiver));
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * System-wide broadcasts with the given action, such as the system's own broadcasts.
     */
    public static Observable<Intent> registerBroadcastReceiver(final Context context, final String action) {
        return Observable.create(emitter -> {
            final BroadcastReceiver receiver = new EmittingReceiver(emitter);
            context.registerReceiver(receiver, new IntentFilter(action));
            emitter.setCancellation(() -> context.unregisterReceiver(receiver));
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static final class EmittingReceiver extends BroadcastReceiver {
        private final Emitter<Intent> emitter;

        EmittingReceiver(Emitter<Intent> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            emitter.onNext(intent);
        }
    }
}
