package com.bririvel.elements.android.app.gtag2.bleengine.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs BLE scans on the platform's {@link BluetoothLeScanner} and emits what they find as
 * {@link ScanResult}s.
 */
public final class Scanner {

    private final BluetoothAdapter adapter;

    private Scanner(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * One scan of the given length. The scan starts on subscribe and stops when the period has
     * passed (the observable then completes) or when the subscriber unsubscribes earlier. A failed
     * start ends the observable with an error.
     */
    @NonNull
    public Observable<ScanResult> scan(int period, TimeUnit timeUnit) {
        return Observable.<ScanResult>create(emitter -> {
            // The scanner is taken on subscribe: the adapter gives none while Bluetooth is off.
            final BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
            final ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    emitter.onNext(new ScanResult(result));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    emitter.onError(new IllegalStateException("BLE scan failed, errorCode=" + errorCode));
                }
            };
            leScanner.startScan(callback);
            emitter.setCancellation(() -> {
                // The platform throws when asked to stop a scan while Bluetooth is off; the scan
                // ended with Bluetooth then.
                if (adapter.isEnabled()) {
                    leScanner.stopScan(callback);
                }
            });
        }, Emitter.BackpressureMode.BUFFER)
                // Ending the period unsubscribes from the scan above, which stops it, and completes.
                .takeUntil(Observable.timer(period, timeUnit, AndroidSchedulers.mainThread()));
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * A scanner on the phone's default Bluetooth adapter.
         */
        @NonNull
        public static Scanner create() {
            return new Scanner(BluetoothAdapter.getDefaultAdapter());
        }
    }
}
