/*
 * Rings the phone from a simulated keeper and checks each way the ring ends. Setup connects a
 * KeeperDevice that is also stored as a tag. ring() double-presses its button and opens the
 * FindPhoneActivity that the engine starts, and each stop must finish that screen and stop the
 * player. Robolectric's ShadowMediaPlayer reports into players every player the app creates, and
 * the newest one's state decides whether the phone is ringing.
 */
package com.bririvel.elements.android.app.gtag2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneActivityTest {

    /**
     * Given to both the simulated keeper and the stored tag, so that both name the same device.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:02";

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Each MediaPlayer the app creates, oldest first; ringing() only looks at the newest.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    private KeeperDevice keeper;

    @Before
    public void connectKeeper() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the default alarm sound with the shadow player, a minute long and ready
        // without delay, so that it can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        host.setBluetooth(true);
        keeper = new KeeperDevice(host, ADDRESS, "v_3.50.2.08");
        // Stored before connect(), so the keeper is already one of the app's tags when it
        // connects.
        GtagApplication.getGtagApiFacade().putGtag(new Gtag.Builder(ADDRESS, "Bririvel keeper").withName("Keys").build());
        keeper.connect();
    }

    private boolean ringing() {
        return !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Double-presses the keeper and opens the screen that the engine starts while the alarm sound loops. */
    private FindPhoneActivity ring() {
        keeper.pressButton();
        keeper.pressButton();
        // Peeks rather than takes, so the intent is still queued for the next line; both the
        // started screen and the playing sound must appear within 5 seconds.
        host.await(() -> shadowOf(host.app()).peekNextStartedActivity() != null && ringing(), 5000);
        final Intent intent = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(FindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(players.get(players.size() - 1).isLooping());
        return Robolectric.buildActivity(FindPhoneActivity.class, intent).setup().get();
    }

    private void assertEndsRinging(FindPhoneActivity activity) {
        host.await(() -> activity.isFinishing() && !ringing(), 5000);
    }

    @Test
    public void ringsUntilStoppedLeftPressedOrLost() {
        FindPhoneActivity activity = ring();
        activity.findViewById(R.id.gtag_view_stop).performClick();
        assertEndsRinging(activity);

        activity = ring();
        activity.onBackPressed();
        assertEndsRinging(activity);

        activity = ring();
        keeper.pressButton();
        keeper.pressButton();
        assertEndsRinging(activity);

        activity = ring();
        keeper.disconnect();
        assertEndsRinging(activity);
        // Each ring made its own player: four rings, four players.
        assertEquals(4, players.size());
    }
}
