/*
 * Shows a Bluetooth-is-off message and, while in the foreground, watches the Bluetooth state
 * stream from the shared GtagApiFacade. When that stream reports ENABLED, the whole task is
 * restarted through StartUpActivity. The watch is subscribed in onResume and dropped in onPause,
 * so it runs only while this screen is visible. turnOnBluetooth sends the user to the system
 * Bluetooth settings.
 */
package com.bririvel.elements.android.app.gtag2.bluetoothoff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.bleengine.BleState;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BluetoothOffActivity extends AppCompatActivity {

    /**
     * Starts as an empty subscription so the field is never null before the first onResume.
     */
    private Subscription bleStateObserverSubscription = Subscriptions.empty();
    private GtagApiFacade apiFacade;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        apiFacade = GtagApplication.getGtagApiFacade();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothoff_activity);
        TextView txtView = findViewById(R.id.bluetoothoff_message);
        txtView.setText(ToSpannable.toSpannable(getString(R.string.nobluetooth_text)));
    }

    @Override
    protected void onResume() {

        // Each resume replaces the previous, already-unsubscribed subscription with a fresh one.
        bleStateObserverSubscription = apiFacade.observeBluetoothState()
                .filter((ble) -> ble == BleState.ENABLED)
                .doOnNext(ble -> StartUpActivity.restartActivityTask(this))
                .retry()
                .subscribe();

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Stops the watch so a state change cannot restart the task while this screen is hidden.
        bleStateObserverSubscription.unsubscribe();
        super.onPause();
    }

    /**
     * On return from settings, onResume subscribes again, and an ENABLED state then triggers the
     * restart.
     */
    public void turnOnBluetooth(View v){
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, 0);
    }

}
