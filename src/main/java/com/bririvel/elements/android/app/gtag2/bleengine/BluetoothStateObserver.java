/*
 * Tracks whether Bluetooth is on by seeding a behavior subject with the adapter's current state
 * and then feeding it state-change broadcasts. Subscribers get the latest value at once, followed
 * by later changes.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import rx.Observable;
import rx.subjects.BehaviorSubject;

final class BluetoothStateObserver {
    private final BehaviorSubject<BleState> statusPropagator;

    BluetoothStateObserver(Observable<Intent> intentObservable) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        statusPropagator = BehaviorSubject.create(toBleState(adapter.getState()));
        intentObservable
                .filter(inboundIntent -> BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(inboundIntent.getAction()))
                .map(inboundIntent -> inboundIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
                .map(BluetoothStateObserver::toBleState)
                .distinctUntilChanged()
                .subscribe(statusPropagator);
    }

    private static BleState toBleState(int androidBleState) {
        // Only STATE_ON counts as enabled, so transitional states such as turning on or turning
        // off map to DISABLED.
        return (androidBleState == BluetoothAdapter.STATE_ON) ? BleState.ENABLED : BleState.DISABLED;
    }

    Observable<BleState> observe() {
        return statusPropagator.asObservable();
    }

    BleState getState() {
        return statusPropagator.getValue();
    }

}
