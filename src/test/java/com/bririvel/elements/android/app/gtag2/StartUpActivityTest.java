/*
 * Checks which screen StartUpActivity opens for each mix of Bluetooth state and the stored login
 * flag; Bluetooth off wins over being logged in.
 */
package com.bririvel.elements.android.app.gtag2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.bririvel.elements.android.app.gtag2.bluetoothoff.BluetoothOffActivity;
import com.bririvel.elements.android.app.gtag2.gtagviewer.GtagPageViewerActivity;
import com.bririvel.elements.android.app.gtag2.user.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Rule
    public final AppHost host = new AppHost();

    private String openedScreen() {
        // A new activity each time, so it reads the state as it is now; only the first screen it
        // started is compared.
        final StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensTheScreenThatFitsBluetoothAndLogin() {
        // Nothing has turned Bluetooth on yet.
        assertEquals(BluetoothOffActivity.class.getName(), openedScreen());

        host.setBluetooth(true);
        assertEquals(UserActivity.class.getName(), openedScreen());

        // commit() writes at once, so the next start-up sees the user as logged in.
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putBoolean("USER_LOGIN_STATE", true).commit();
        assertEquals(GtagPageViewerActivity.class.getName(), openedScreen());

        host.setBluetooth(false);
        assertEquals(BluetoothOffActivity.class.getName(), openedScreen());
    }
}
