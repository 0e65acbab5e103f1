package com.bririvel.elements.android.app.gtag2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bririvel.elements.android.app.gtag2.gtagengine.GtagBleEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the parts of Android that Robolectric leaves to whoever runs the app: BouncyCastle as the
 * first security provider (as on Android, where TokenHolder's cipher comes from it), Bluetooth's
 * state broadcasts, and handing each intent that the app starts to {@link GtagBleEngine}. As a
 * test rule it ends the engine after each test, so that none of its timers runs into the next, and
 * runs what the test left on the main looper (ButterKnife re-enables clicks there). FileProvider
 * keeps its roots in a static cache, which on a phone lives as long as the app's files folders;
 * each test has new folders, so the cache is emptied after it.
 */
public final class AppHost extends ExternalResource {
    private ServiceController<GtagBleEngine> engine;
    private int startId;

    public AppHost() {
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    @Override
    protected void after() {
        if (engine != null) {
            engine.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            final Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns Bluetooth on or off as the app sees it: the adapter's state and the system broadcast. */
    public void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    /** The running engine, or null before the app started it. */
    public GtagBleEngine engine() {
        return engine == null ? null : engine.get();
    }

    /** Runs the main looper and hands every started service intent to the engine until both are quiet. */
    public void idle() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app()).getNextStartedService();
            if (intent != null && GtagBleEngine.class.getName().equals(intent.getComponent().getClassName())) {
                if (engine == null) {
                    engine = Robolectric.buildService(GtagBleEngine.class).create();
                }
                engine.get().onStartCommand(intent, 0, ++startId);
            }
        } while (intent != null);
    }

    /** Idles until the condition holds, for work that the app does on other threads or timers. */
    public void await(BooleanSupplier condition, long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
