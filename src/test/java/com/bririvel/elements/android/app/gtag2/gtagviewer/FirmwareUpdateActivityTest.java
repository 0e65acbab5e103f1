/*
 * Tests FirmwareUpdateActivity's image transfer against a KeeperDevice. Before each test the
 * keeper is stored, connected, and the update screen is set up for it. Tests click the action
 * button, play the keeper's status replies with reportServerStatus, and then check the bytes
 * recorded for the memory device, GPIO map, patch length and patch data characteristics, along
 * with what the screen shows. The transfer only moves on when a status arrives: the memory
 * parameters reply starts the first block, and each block reply starts the next. Other tests cover
 * failure and retry, leaving range, an image that arrives in parts, and the screen going to the
 * background.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import static com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice.GPIO_MAP;
import static com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice.MEM_DEV;
import static com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice.PATCH_DATA;
import static com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice.PATCH_LEN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ServiceBroadcaster;
import com.bririvel.elements.android.app.gtag2.gtagengine.KeeperDevice;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.bririvel.elements.android.app.gtag2.firmwareupdate.FirmwareFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:03";
    /**
     * Status bytes the keeper reports; reportServerStatus sends each one as a single byte.
     */
    private static final int MEMORY_PARAMETERS_OK = 0x10, BLOCK_OK = 0x02, SAME_IMAGE_ERROR = 0x15;

    @Rule
    public final AppHost host = new AppHost();
    private KeeperDevice keeper;
    private Gtag gtag;
    private ActivityController<FirmwareUpdateActivity> screen;
    private FirmwareUpdateActivity activity;

    @Before
    public void openUpdateScreen() {
        host.setBluetooth(true);
        // The keeper is built before the tag is stored, so its interceptor is in place when the
        // engine opens a gatt.
        keeper = new KeeperDevice(host, ADDRESS, "v_3.50.2.04");
        gtag = new Gtag.Builder(ADDRESS, "Bririvel keeper").withName("Keys").build();
        GtagApplication.getGtagApiFacade().putGtag(gtag);
        keeper.connect();
        screen = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                new Intent().putExtra(FirmwareUpdateActivity.EXTRAS_GTAG, gtag)).setup();
        activity = screen.get();
    }

    private void leaveRange() {
        keeper.disconnect();
        // Waits for the facade to report the keeper out of range, so the screen has had the chance
        // to react.
        host.await(() -> !GtagApplication.getGtagApiFacade().isInRange(gtag), 5000);
    }

    private void awaitWrites(UUID characteristic, int count) {
        // Waits for an exact count, so a test that overshoots the expected number of writes keeps
        // waiting until the timeout.
        host.await(() -> keeper.written(characteristic).size() == count, 5000);
    }

    private void assertScreen(int title, int button, boolean buttonEnabled) {
        // Only the title is waited for; the button's visibility, text and enabled state are
        // checked at once after it.
        host.await(() -> activity.getString(title).equals(activity.title.getText().toString()), 5000);
        assertEquals(View.VISIBLE, activity.actionButton.getVisibility());
        assertEquals(activity.getString(button), activity.actionButton.getText().toString());
        assertEquals(buttonEnabled, activity.actionButton.isEnabled());
    }

    /** The bundled image with the XOR checksum byte that the update appends. */
    private byte[] image() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open("suota/app_Upd_549.img")) {
            int b;
            byte checksum = 0;
            // read() gives 0 to 255, and the compound XOR narrows it to a byte: for the bytes 0x12
            // and 0x34 the checksum is 0x26, which is written last.
            while ((b = in.read()) != -1) {
                out.write(b);
                checksum ^= b;
            }
            out.write(checksum);
        }
        return out.toByteArray();
    }

    @Test
    public void sendsTheImageBlockByBlockThenShowsDone() throws IOException {
        final byte[] image = image();
        activity.actionButton.performClick();
        awaitWrites(MEM_DEV, 1);
        assertArrayEquals(new byte[]{0x00, 0x00, 0x00, 0x13}, keeper.written(MEM_DEV).get(0));
        activity.onBackPressed();
        // A back press during the transfer does not close the screen.
        assertFalse(activity.isFinishing());

        keeper.reportServerStatus(MEMORY_PARAMETERS_OK);
        // One block is 240 bytes sent as twelve writes of 20 bytes each, after the memory device,
        // GPIO map and patch length writes.
        awaitWrites(PATCH_DATA, 12);
        assertEquals(Arrays.asList(MEM_DEV, GPIO_MAP, PATCH_LEN),
                keeper.writeOrder().subList(0, 3));
        assertArrayEquals(new byte[]{0x00, 0x01, 0x06, 0x05}, keeper.written(GPIO_MAP).get(0));
        // The patch length is sent low byte first: 240 becomes {240, 0}.
        assertArrayEquals(new byte[]{(byte) 240, 0x00}, keeper.written(PATCH_LEN).get(0));

        keeper.reportServerStatus(BLOCK_OK);
        awaitWrites(PATCH_DATA, 24);
        assertEquals(12, activity.progressBar.getProgress());
        // For the 3001 bytes, the maximum is 3001 / 20 + 1 = 151, and 12 * 100 / 151 shows as
        // "7%".
        assertEquals(image.length / 20 + 1, activity.progressBar.getMax());
        assertEquals(12 * 100 / activity.progressBar.getMax() + "%", activity.percentNumber.getText().toString());
        // 3001 bytes: twelve full blocks of 240 bytes, then one of 121 with its own patch length.
        for (int sent = 24; sent < 151; sent += 12) {
            keeper.reportServerStatus(BLOCK_OK);
            // Each block reply releases twelve more writes, and the last wait is capped at 151:
            // 144 writes cover the full blocks, and 7 more carry the last 121 bytes as six of 20
            // and one of 1.
            awaitWrites(PATCH_DATA, Math.min(sent + 12, 151));
        }
        final List<byte[]> lengths = keeper.written(PATCH_LEN);
        assertArrayEquals(new byte[]{121, 0x00}, lengths.get(lengths.size() - 1));
        // The patch length is written again only when the block size changes, so it is written
        // twice: once before the first block and once before the last.
        assertEquals(2, lengths.size());
        final ByteArrayOutputStream sentImage = new ByteArrayOutputStream();
        for (byte[] chunk : keeper.written(PATCH_DATA)) {
            sentImage.write(chunk);
        }
        // Joining every write in order gives back the whole image, checksum included.
        assertArrayEquals(image, sentImage.toByteArray());

        keeper.reportServerStatus(BLOCK_OK);
        awaitWrites(MEM_DEV, 3);
        assertArrayEquals(new byte[]{0x00, 0x00, 0x00, (byte) 0xFE}, keeper.written(MEM_DEV).get(1));
        assertArrayEquals(new byte[]{0x00, 0x00, 0x00, (byte) 0xFD}, keeper.written(MEM_DEV).get(2));

        // The keeper reboots into the new firmware.
        keeper.disconnect();
        // Losing the keeper after the final memory device writes counts as the new firmware
        // starting, and the screen shows the update as done.
        assertScreen(R.string.suota_firmware_updated, R.string.suota_done, true);
        activity.actionButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageThatArrivesInPartsIsSentWhole() throws IOException {
        final byte[] image = image();
        // Together the two parts hold the image without its last byte, which is the checksum.
        // FirmwareFile must append that checksum itself, and cope with a read that stops at the
        // 1000-byte seam.
        final FirmwareFile file = new FirmwareFile(new SequenceInputStream(new ByteArrayInputStream(image, 0, 1000),
                new ByteArrayInputStream(image, 1000, image.length - 1001)));
        final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        while (!file.isLastChunkReturned()) {
            chunks.write(file.getNextChunk());
        }
        assertArrayEquals(image, chunks.toByteArray());
    }

    @Test
    public void failureOffersRetryUnlessTheKeeperHasTheImage() {
        activity.actionButton.performClick();
        awaitWrites(MEM_DEV, 1);
        // A status with no constant here fails the transfer, and the retry button stays enabled.
        keeper.reportServerStatus(0x04);
        assertScreen(R.string.suota_update_failed, R.string.suota_retry, true);
        assertEquals(View.VISIBLE, activity.skipButton.getVisibility());

        activity.actionButton.performClick();
        // A retry starts again with a new memory device write, and the progress shows 0%.
        awaitWrites(MEM_DEV, 2);
        assertEquals(activity.getString(R.string.suota_update_in_progress), activity.title.getText().toString());
        assertEquals(View.GONE, activity.actionButton.getVisibility());
        assertEquals("0%", activity.percentNumber.getText().toString());

        keeper.reportServerStatus(SAME_IMAGE_ERROR);
        // When the keeper already has the image, the retry button is shown but disabled.
        assertScreen(R.string.suota_update_failed, R.string.suota_retry, false);

        leaveRange();
        assertScreen(R.string.suota_update_failed, R.string.suota_retry, false);
        // Leaving range after the failure changes nothing, and the result stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingRangeBeforeAnUpdateIsNoSuccess() {
        leaveRange();
        assertEquals(activity.getString(R.string.suota_firmware_update), activity.title.getText().toString());
        // Losing range before any transfer leaves the first screen as it was and reports no
        // success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aStatusThatCannotBeReadFailsTheTransferAndRetryGoesOn() {
        activity.actionButton.performClick();
        awaitWrites(MEM_DEV, 1);
        // An empty status is broadcast straight from the engine side, without going through the
        // keeper.
        ServiceBroadcaster.create(host.app()).serverStatusReadNotification(gtag, new byte[0]);
        assertScreen(R.string.suota_update_failed, R.string.suota_retry, true);

        activity.actionButton.performClick();
        awaitWrites(MEM_DEV, 2);
        // After the retry the normal sequence runs: the memory parameters reply again brings the
        // first block of twelve writes.
        keeper.reportServerStatus(MEMORY_PARAMETERS_OK);
        awaitWrites(PATCH_DATA, 12);
    }

    @Test
    public void theTransferGoesOnWhileTheScreenIsOff() {
        activity.actionButton.performClick();
        awaitWrites(MEM_DEV, 1);
        // The first block is released while the activity is stopped, and the next one after it
        // comes back.
        screen.pause().stop();
        keeper.reportServerStatus(MEMORY_PARAMETERS_OK);
        awaitWrites(PATCH_DATA, 12);
        screen.restart().resume();
        keeper.reportServerStatus(BLOCK_OK);
        awaitWrites(PATCH_DATA, 24);
    }
}
