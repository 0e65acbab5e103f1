/*
 * Checks how screens react to Bluetooth turning off and on. When it goes off, a resumed page
 * viewer restarts StartUpActivity as a new, cleared task, and StartUpActivity then opens
 * BluetoothOffActivity. A resumed BluetoothOffActivity restarts start-up once Bluetooth comes back
 * on, while paused screens start nothing.
 */
package com.bririvel.elements.android.app.gtag2.bluetoothoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.gtagviewer.GtagPageViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOffActivityTest {

    @Rule
    public final AppHost host = new AppHost();

    /** The screen that the activity started last, after dropping what it started before. */
    private static Intent restartOf(Activity activity) {
        Intent intent;
        Intent last = null;
        // Drains the queue; null when nothing was started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    private static void assertRestart(Intent intent) {
        assertEquals(StartUpActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the other flags, so only these two are compared and both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void bluetoothOffSendsAScreenToStartAndOnMovesOn() {
        host.setBluetooth(true);
        final Activity pages = Robolectric.buildActivity(GtagPageViewerActivity.class).setup().get();
        host.idle();
        // Drops what the screen started so far, so only starts caused by the change below are
        // checked.
        restartOf(pages);

        host.setBluetooth(false);
        final Intent restart = restartOf(pages);
        assertRestart(restart);
        // Bluetooth is still off, so start-up sends the user to the off screen.
        final Activity startUp = Robolectric.buildActivity(StartUpActivity.class, restart).setup().get();
        assertEquals(BluetoothOffActivity.class.getName(),
                shadowOf(startUp).getNextStartedActivity().getComponent().getClassName());

        final Activity off = Robolectric.buildActivity(BluetoothOffActivity.class).setup().get();
        // A new off screen starts nothing while Bluetooth stays off.
        assertNull(restartOf(off));
        host.setBluetooth(true);
        assertRestart(restartOf(off));
    }

    @Test
    public void pausedScreensStay() {
        host.setBluetooth(true);
        final ActivityController<GtagPageViewerActivity> pages = Robolectric.buildActivity(GtagPageViewerActivity.class).setup();
        host.idle();
        restartOf(pages.get());
        // Paused before Bluetooth goes off, so the broadcast arrives while the screen is not in
        // front.
        pages.pause();
        host.setBluetooth(false);
        assertNull(restartOf(pages.get()));
        host.setBluetooth(true);

        final ActivityController<BluetoothOffActivity> off = Robolectric.buildActivity(BluetoothOffActivity.class).setup().pause();
        // Drops anything the off screen started while it was set up with Bluetooth on.
        restartOf(off.get());
        host.setBluetooth(false);
        host.setBluetooth(true);
        assertNull(restartOf(off.get()));
    }
}
