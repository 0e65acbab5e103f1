/*
 * Wires a GtagApiFacade from its collaborators. Engine replies arrive as local broadcasts that
 * match the parser's own intent filter, requests go to the engine service class through
 * ClientSender, and Bluetooth state comes from system broadcasts. The returned facade still needs
 * init() before its cached getters hold any data.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ClientSender;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.RxClientIntentParser;
import com.bririvel.elements.android.app.gtag2.gtagengine.GtagBleEngine;
import com.github.alreren.rxreceiver.RxReceiver;

import rx.Observable;

/**
 * Provides a class to create {@link GtagApiFacade} instances.
 */
public final class GtagApiFacadeCreator {
    /**
     * Not instantiable; use newInstance.
     */
    private GtagApiFacadeCreator() {
    }

    /**
     * Create GtagApiFacade instances.
     */
    @NonNull
    public static GtagApiFacade newInstance(@NonNull Context context) {
        final RxClientIntentParser rxClientIntentParser = new RxClientIntentParser();
        // The receiver's filter comes from the same parser that will decode the intents, so every
        // action it handles is delivered to it.
        final Observable<Intent> engineIntentObserver =
                RxReceiver.registerLocalBroadcastReceiver(
                        context,
                        rxClientIntentParser.newIntentFilter());

        final ClientSender clientSender = ClientSender.create(context, GtagBleEngine.class);


        // Bluetooth state changes are system broadcasts, so a regular receiver is used here rather
        // than a local one.
        final Observable<Intent> bluetoothStateObservable = RxReceiver
                .registerBroadcastReceiver(context, BluetoothAdapter.ACTION_STATE_CHANGED);

        final BluetoothStateObserver bluetoothStateObserver = new BluetoothStateObserver(bluetoothStateObservable);

        final GtagsStorage gtagsStorage = new GtagsStorage(context);

        return new GtagApiFacade(
                gtagsStorage,
                clientSender,
                engineIntentObserver,
                bluetoothStateObserver,
                rxClientIntentParser,
                context
        );
    }
}
