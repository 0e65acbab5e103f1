/*
 * Application-wide lifecycle hook that, while an ordinary activity is in the foreground, restarts
 * the task through StartUpActivity whenever Bluetooth is in any state other than ENABLED. init()
 * registers it, and from then on each resume of a non-excluded activity starts a single state
 * subscription and each pause of one cancels it. The excluded screens neither start nor stop the
 * watch. BluetoothOffActivity watches the opposite condition, ENABLED, so between them the task is
 * restarted on a change either way.
 */
package com.bririvel.elements.android.app.gtag2.bluetoothoff;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.bleengine.BleState;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.gtagviewer.FirmwareUpdateActivity;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class BluetoothOffActivityTrigger implements Application.ActivityLifecycleCallbacks {

    private final GtagApplication application;
    private final GtagApiFacade apiFacade;

    // the subscription we keep for global lifetime - and unsubscribe manually where needed
    private Subscription bleStateSubscription = Subscriptions.unsubscribed();

    public BluetoothOffActivityTrigger(GtagApplication application) {
        this.application = application;
        this.apiFacade = GtagApplication.getGtagApiFacade();
    }

    /**
     * Until this is called none of the callbacks below fire.
     */
    public void init() {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isExcluded(activity)) return;

        // Guards against stacking a second subscription if a resume arrives without a pause in
        // between.
        if (bleStateSubscription.isUnsubscribed()) {
            bleStateSubscription = apiFacade.observeBluetoothState()
                    .filter(ble -> ble != BleState.ENABLED) //We are disabled
                    .doOnNext(disabled -> {
                        // Uses the activity that was resumed when the subscription was made.
                        StartUpActivity.restartActivityTask(activity);
                    })
                    .retry()
                    .subscribe();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isExcluded(activity)) return;
        // Pausing an excluded activity leaves any live subscription untouched.
        bleStateSubscription.unsubscribe();
    }

    /**
     * The Bluetooth-off screen, the startup screen and the firmware update screen are not
     * interrupted by a Bluetooth-off restart.
     */
    private static boolean isExcluded(Activity activity) {
        return activity instanceof BluetoothOffActivity
                || activity instanceof StartUpActivity
                || activity instanceof FirmwareUpdateActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }


    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
