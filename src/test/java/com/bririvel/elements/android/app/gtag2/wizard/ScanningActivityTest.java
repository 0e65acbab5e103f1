/*
 * Runs the add-a-keeper wizard in ScanningActivity with Bluetooth on, feeding it BLE scan results
 * through the Advertisements helpers. It checks what the list, the GtagApiFacade, Realm and the
 * started services show. The first test walks the pages in order: pick a scanned keeper, name it,
 * take a picture, ring it, then reach the finish page. The second covers a scan that finds only
 * stored tags, its end and a rescan; the third recreates the activity while the camera is open.
 * takePhoto stands in for a camera app, and assertPictureSaved checks the stored square picture.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.KEEPER_DATA;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.KEEPER_SERVICES;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.advertise;
import static com.bririvel.elements.android.app.gtag2.bleengine.Advertisements.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.bleengine.protocol.ServiceBroadcaster;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    /**
     * The address the tests pick from the list, and also the key of the StoredGtag that
     * assertPictureSaved reads.
     */
    private static final String KEEPER = "C0:00:00:00:00:01";
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.setBluetooth(true);
    }

    @Test
    public void addsTheChosenKeeperWithNamePictureAndAlarm() throws Exception {
        final GtagApiFacade facade = GtagApplication.getGtagApiFacade();
        final List<Gtag> put = new ArrayList<>();
        // Subscribed before the activity starts, so every put the wizard makes is recorded.
        facade.onGtagPut().subscribe(put::add);
        final ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        host.idle();

        // Two adverts come from KEEPER at different strengths, one from another address at -81 and
        // one without KEEPER_DATA; the list must end up with a single entry, KEEPER.
        advertise(result(KEEPER, -80, KEEPER_SERVICES, KEEPER_DATA));
        advertise(result(KEEPER, -70, KEEPER_SERVICES, KEEPER_DATA));
        advertise(result("C0:00:00:00:00:02", -81, KEEPER_SERVICES, KEEPER_DATA));
        advertise(result("C0:00:00:00:00:03", -50, KEEPER_SERVICES));
        host.idle();
        final ListView list = activity.findViewById(R.id.scanning_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(KEEPER, ((Gtag) list.getAdapter().getItem(0)).address());

        // Name: an empty one is refused, a good one stores the tag and tells the pages.
        shadowOf(list).performItemClick(0);
        final Button next = activity.findViewById(R.id.scanning_wizard_next);
        next.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(facade.getAllGtags().isEmpty());
        ((EditText) activity.findViewById(R.id.wizard_name_editor)).setText("Keys");
        next.performClick();
        host.idle();
        // Looked up with a Gtag built from KEEPER; the name check proves this is the tag stored
        // from the editor.
        final Gtag stored = facade.getGtag(new Gtag.Builder(KEEPER, "").build());
        assertEquals("Keys", stored.name());
        assertEquals(1, facade.getAllGtags().size());
        // Exactly one put reached the subscriber, so the accepted Next stored the tag once.
        assertEquals(1, put.size());

        // Picture: the camera writes its photo through the FileProvider URI.
        final ShadowActivity.IntentForResult capture = takePhoto(activity);
        // The result data is an empty Intent because the photo was written to the EXTRA_OUTPUT
        // file, so the result needs to carry nothing else.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        host.idle();
        assertPictureSaved(activity);

        // Ringing: ignored while out of range, then start and stop.
        next.performClick();
        host.idle();
        final View ring = activity.findViewById(R.id.wizard_content_image);
        // A tap while the keeper is out of range starts no service, so getNextStartedService
        // returns null.
        ring.performClick();
        assertNull(shadowOf(host.app()).getNextStartedService());
        // Reports the stored keeper as in range, after which a tap starts the alarm.
        ServiceBroadcaster.create(host.app()).rangeStatusChangedNotification(stored, true);
        host.idle();
        ring.performClick();
        assertEquals("ACTION_START_ALARM_REQ", shadowOf(host.app()).getNextStartedService().getAction());
        host.idle();
        // This second tap, after idling, stops the alarm; since each getNextStartedService call
        // takes one intent off the queue, this reads the newly started one.
        ring.performClick();
        assertEquals("ACTION_STOP_TRACKING_DISTANCE_REQ", shadowOf(host.app()).getNextStartedService().getAction());

        // Find-mobile hint, then back to the pages.
        next.performClick();
        // On the last page the Next button reads the finish text, and only the following tap
        // finishes the activity.
        assertEquals(activity.getString(R.string.scanning_finish), next.getText().toString());
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanThatFindsOnlyStoredTagsEndsWithNothingAndCanBeRepeated() {
        // KEEPER is already in the facade, so its advert must not appear in the list.
        GtagApplication.getGtagApiFacade().putGtag(new Gtag.Builder(KEEPER, "Keeper").withName("Keys").build());
        final ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        host.idle();
        // One registered scan callback means a scan is running.
        assertEquals(1, scanCallbacks().size());
        advertise(result(KEEPER, -60, KEEPER_SERVICES, KEEPER_DATA));
        host.idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.scanning_list)).getAdapter().getCount());

        // Advancing 21 seconds of main-looper time lets the scan end on its own with nothing
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(scanCallbacks().isEmpty());
        final Button rescan = activity.findViewById(R.id.scanning_rescan);
        assertEquals(View.VISIBLE, rescan.getVisibility());
        assertEquals(activity.getString(R.string.scanning_nothing_found),
                ((TextView) activity.findViewById(R.id.scanning_status)).getText().toString());

        // Rescan registers a new callback and hides the button again.
        rescan.performClick();
        assertEquals(1, scanCallbacks().size());
        assertEquals(View.GONE, rescan.getVisibility());
    }

    @Test
    public void keepsThePhotoWhenTheWizardIsRecreatedWhileTheCameraIsOpen() throws Exception {
        // The controller is kept so that the same wizard can be recreated below.
        final ActivityController<ScanningActivity> wizard = Robolectric.buildActivity(ScanningActivity.class).setup();
        host.idle();
        advertise(result(KEEPER, -70, KEEPER_SERVICES, KEEPER_DATA));
        host.idle();
        shadowOf((ListView) wizard.get().findViewById(R.id.scanning_list)).performItemClick(0);
        ((EditText) wizard.get().findViewById(R.id.wizard_name_editor)).setText("Keys");
        wizard.get().findViewById(R.id.scanning_wizard_next).performClick();
        host.idle();
        final ShadowActivity.IntentForResult capture = takePhoto(wizard.get());

        // The result goes straight to the recreated instance with the request code of the first
        // capture, so the photo file's path has to survive recreation for the picture to be saved.
        wizard.recreate();
        ReflectionHelpers.callInstanceMethod(wizard.get(), "onActivityResult",
                ClassParameter.from(int.class, capture.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        host.idle();
        assertPictureSaved(wizard.get());
    }

    /** Taps the camera button; the camera app writes a 300 x 200 photo to the URI it is given. */
    private ShadowActivity.IntentForResult takePhoto(Activity activity) throws IOException {
        final ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(camera);
        final IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(camera, captureFilter);
        activity.findViewById(R.id.add_keeper_picture_cam).performClick();
        final ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        final Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is found by the URI's last segment in the app's external Pictures folder, and
        // it must already exist before the camera writes to it.
        final File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(photo.exists());
        // With a 300 x 200 photo, the expected square is 200 x 200, the shorter side.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return capture;
    }

    /** The photo is stored as a square picture of the keeper and shown. */
    private void assertPictureSaved(Activity activity) {
        final Realm realm = Realm.getDefaultInstance();
        // getImage is read before close, because a Realm object can't be read after its Realm is
        // closed.
        final String image = realm.where(StoredGtag.class).equalTo("address", KEEPER).findFirst().getImage();
        realm.close();
        // The stored path lies under the app's data folder.
        assertTrue(image.startsWith(host.app().getDataDir().getPath()));
        final Bitmap saved = BitmapFactory.decodeFile(image);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        final ImageView picture = activity.findViewById(R.id.add_keeper_picture);
        // The image view shows the same 200-wide square that was saved.
        assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    private static Set<ScanCallback> scanCallbacks() {
        // The shadow LE scanner holds one callback while a scan runs and none after it stops.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }
}
