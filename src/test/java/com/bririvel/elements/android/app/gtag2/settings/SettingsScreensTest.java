/*
 * Robolectric tests of the screens that settings start, each opened by clicking a settings row and
 * building the started intent. Every test stores a tag and opens settings for it before it runs.
 * The tests check the stored notification flags, a status screen with a badge in settings, and the
 * picture screen, which crops photos and gallery picks to squares. They also cover the references
 * list with its details, and the imprint, which falls back to a bundled page of the phone's
 * language or shows a web copy. The imprint tests send all fetches through a local proxy by
 * replacing the JVM-wide ProxySelector and locale, which tearDown restores.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import static com.bririvel.elements.android.app.gtag2.settings.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemStatusView;
import com.bririvel.elements.android.app.gtag2.utils.IOUtils;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/** The screens that settings open, each opened from settings as a tag page opened them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Ids of a row's switch and of a status row's value text, looked up inside the row views.
     */
    private static final int SWITCH = R.id.settings_list_item_switch;
    private static final int STATUS = R.id.settings_status_item_value;

    @Rule
    public final AppHost host = new AppHost();
    private final Gtag gtag = SettingsScreens.loggedInWithTag(host);
    /**
     * Settings for the stored tag, opened with no firmware or production date; open() below starts
     * every screen from it.
     */
    private final ActivityController<SettingsActivity> settings = SettingsScreens.fromTagPage(host, gtag, null, null);
    /**
     * Captured when the instance is built, before any test changes them, so tearDown can put them
     * back.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void tearDown() {
        ProxySelector.setDefault(systemProxies);
        Locale.setDefault(systemLocale);
    }

    private <T extends Activity> ActivityController<T> open(int itemId, Class<T> screen) {
        // Clicks the row with itemId in these settings and builds the screen that the click
        // started.
        return SettingsScreens.open(host, settings.get(), itemId, screen);
    }

    @Test
    public void notificationSwitchesStoreTheirFlagsAndTheRangeOnesFollowTheGlobalOne() {
        final ActivityController<SettingsNotificationActivity> screen = open(R.id.item_notification, SettingsNotificationActivity.class);
        final View global = screen.get().findViewById(R.id.settings_notification_item_global);
        final View outOfRange = screen.get().findViewById(R.id.settings_notification_item_out_of_range);
        final View inRange = screen.get().findViewById(R.id.settings_notification_item_in_range);
        final View banner = screen.get().findViewById(R.id.settings_notification_disabled);
        assertEquals(View.GONE, banner.getVisibility());

        // A tap on the row turns the global flag off; the range switches are then disabled.
        global.performClick();
        host.idle();
        // Tapping the row, not its switch, turns the stored global flag off.
        assertFalse(GtagApplication.getGtagApiFacade().getGtag(gtag).isNotificationEnabled());
        assertFalse(outOfRange.findViewById(SWITCH).isEnabled());
        assertFalse(inRange.findViewById(SWITCH).isEnabled());
        settings.pause().resume();
        // Resuming settings reloads its rows, so the notification row now reads "Off".
        assertEquals("Off", text(settings.get(), R.id.item_notification, R.id.settings_list_item_value_text));

        // The switch turns it on again; the range switches store their own flags.
        global.findViewById(SWITCH).performClick();
        // The range switch is enabled again right after the global switch click, with no idle in
        // between.
        assertTrue(inRange.findViewById(SWITCH).isEnabled());
        outOfRange.findViewById(SWITCH).performClick();
        // The out-of-range flag is flipped by its switch and the in-range flag by a row tap; both
        // were on and end up off.
        inRange.performClick();
        host.idle();
        final Gtag stored = GtagApplication.getGtagApiFacade().getGtag(gtag);
        assertTrue(stored.isNotificationEnabled());
        assertFalse(stored.isOutOfRangeNotificationEnabled());
        assertFalse(stored.isInRangeNotificationEnabled());

        // With notifications turned off for the app, the banner appears once the screen is
        // resumed.
        shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        screen.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Wi-Fi, the active network and both location providers, all on or all off. */
    private void phone(boolean on) {
        ((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // Turning off clears the active network to null; turning on sets a connected Wi-Fi
        // network.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        final LocationManager location = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** What the status screen shows for Wi-Fi, internet and location. */
    private static String states(Activity status) {
        // Joins the three status values with spaces, for example "Off Off Off".
        return text(status, R.id.settings_status_item_wifi, STATUS) + " " + text(status, R.id.settings_status_item_internet, STATUS)
                + " " + text(status, R.id.settings_status_item_location, STATUS);
    }

    @Test
    public void statusShowsWhatIsOffWithReasonsAndSettingsBadgeItUntilAllIsOn() {
        // Settings show the badge from their start until all is on.
        phone(false);
        // A second settings screen, opened after everything is off, so the badge is on from its
        // start.
        final ActivityController<SettingsActivity> offline = SettingsScreens.fromTagPage(host, gtag, null, null);
        final View badge = offline.get().findViewById(R.id.item_status).findViewById(STATUS);
        assertEquals(View.VISIBLE, badge.getVisibility());
        final ActivityController<SettingsStatusActivity> screen =
                SettingsScreens.open(host, offline.get(), R.id.item_status, SettingsStatusActivity.class);
        final SettingsStatusActivity status = screen.get();
        assertEquals("Off Off Off", states(status));
        // The reasons text is read from the whole window, and each of the three reason strings
        // must appear in it.
        final String reasons = text(status.getWindow().getDecorView(), R.id.settings_status_permission_reason);
        for (int reason : new int[]{R.string.settings_permission_wifi_reason, R.string.settings_permission_internet_reason,
                R.string.settings_permission_location_reason}) {
            assertTrue(reasons, reasons.contains(status.getString(reason)));
        }

        phone(true);
        screen.pause().resume();
        assertEquals("On On On", states(status));
        // Once everything is on, the reasons text is empty.
        assertEquals("", text(status.getWindow().getDecorView(), R.id.settings_status_permission_reason));
        offline.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());

        // A row declared without a value text shows the value once one is set.
        final ItemStatusView row = new ItemStatusView(status);
        // A row built in code without attributes has no value text, so the value view stays hidden
        // until setValueText.
        assertEquals(View.GONE, row.findViewById(STATUS).getVisibility());
        row.setValueText("On");
        assertEquals(View.VISIBLE, row.findViewById(STATUS).getVisibility());
    }

    private static void writeJpeg(File file, int width, int height) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, written as a JPEG at quality 90, is enough for the
            // screen to decode and crop.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String storedImage() {
        // Looks up the stored tag by address in the default Realm and returns its image path.
        return Realm.getDefaultInstance().where(StoredGtag.class).equalTo("address", gtag.address()).findFirst().getImage();
    }

    private String storedSize() {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the bounds, so the result, such as "120x120", is the stored file's size
        // without loading its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(storedImage(), bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    /** Clicks the button and hands back the intent that it started for a result. */
    private Intent request(Activity screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        host.idle();
        // Peeking leaves the request in the queue; its intent is what receiveResult later needs to
        // route the answer back.
        return shadowOf(screen).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void pictureSavesACameraPhotoOrAGalleryPickAsASquareAndRemovesIt() throws IOException {
        final SettingsPictureActivity screen = open(R.id.item_picture, SettingsPictureActivity.class).get();
        final ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without a resolver for the capture intent, the screen would find no camera app to start.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // The camera writes a landscape photo to the file that the screen handed it.
        final Intent capture = request(screen, R.id.settings_picture_makephoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the external pictures folder by the last path segment of the
        // output URI the screen passed.
        writeJpeg(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 200, 120);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        host.idle();
        // A 200x120 photo becomes a square of its shorter edge: 120x120.
        assertEquals("120x120", storedSize());
        assertNotNull(((ImageView) screen.findViewById(R.id.settings_picture)).getDrawable());

        // The gallery hands back a portrait picture.
        final Intent pick = request(screen, R.id.settings_picture_galery);
        final File picked = new File(screen.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 90, 160);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.idle();
        // A 90x160 portrait pick becomes 90x90, again cropped to the shorter edge.
        assertEquals("90x90", storedSize());

        screen.findViewById(R.id.settings_picture_remove).performClick();
        host.idle();
        assertNull(storedImage());
        // Removing clears the stored path to null and closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pictureWhoseFileCannotBeOpenedIsNotStored() throws IOException {
        final SettingsPictureActivity screen = open(R.id.item_picture, SettingsPictureActivity.class).get();
        // A folder stands where the tag's picture file goes, so the file can't be opened for writing.
        assertTrue(new File(screen.getDir("imageDir", Context.MODE_PRIVATE), gtag.address() + ".jpg").mkdir());
        final Intent pick = request(screen, R.id.settings_picture_galery);
        final File picked = new File(screen.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 90, 160);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.idle();
        // The failed write leaves the tag without a stored image path.
        assertNull(storedImage());
    }

    @Test
    public void referencesListTheAssetsEntriesAndATapOpensOnesDetails() throws Exception {
        final ReferencesActivity references = open(R.id.item_references, ReferencesActivity.class).get();
        // The row count must equal the number of objects in the asset's JSON array.
        final JSONArray entries = new JSONArray(IOUtils.readAsset(host.app().getAssets(), "references/references.txt"));
        final RecyclerView list = references.findViewById(R.id.references_list);
        assertEquals(entries.length(), list.getAdapter().getItemCount());

        // A tap on the second row: down and up at its centre.
        final JSONObject entry = entries.getJSONObject(1);
        final View row = list.getChildAt(1);
        // The tap lands at the centre of the second child, which is the second row while the list
        // is at the top.
        final float x = row.getLeft() + row.getWidth() / 2f;
        final float y = row.getTop() + row.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, are read as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();

        final Intent opened = shadowOf(references).getNextStartedActivity();
        assertEquals(ReferenceDetailsActivity.class.getName(), opened.getComponent().getClassName());
        final ActivityController<ReferenceDetailsActivity> details = Robolectric.buildActivity(ReferenceDetailsActivity.class, opened).setup();
        // The texts stay when the screen is made anew, e.g. on a rotation.
        for (int shown = 0; shown < 2; shown++, details.recreate()) {
            final View texts = details.get().getWindow().getDecorView();
            assertEquals(entry.getString("title"), text(texts, R.id.references_licences_title));
            // The key is read exactly as it appears in the asset.
            assertEquals(entry.getString("lincece"), text(texts, R.id.references_licences_licence));
            assertEquals(entry.getString("licenceDetails"), text(texts, R.id.references_licences_licence_details));
        }
    }

    /** Opens the imprint and waits until its page is loaded. */
    private ShadowWebView imprint() {
        final LegalNoticeActivity screen = open(R.id.item_imprint, LegalNoticeActivity.class).get();
        final ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.content));
        // Done once a URL or raw data has been loaded into the WebView, or when the wait's 10000
        // limit runs out.
        host.await(() -> page.getLastLoadedUrl() != null || page.getLastLoadData() != null, 10000);
        return page;
    }

    /** Sends every fetch through the given local proxy. */
    private static void routeTo(ServerSocket proxy) {
        // Maps every URI to an HTTP proxy at the server socket's local address; failed connects
        // are ignored.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * The imprint screen fetches a fixed web address with OkHttp. Here every fetch goes to a local
     * proxy that notes the request and hangs up, so the web copy can't be had and nothing leaves
     * this machine.
     */
    @Test
    public void imprintShowsTheStoredCopyElseTheBundledPageOfThePhonesLanguage() throws IOException {
        // The accept thread appends while the test thread reads, so a copy-on-write list is used.
        final List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, with a backlog of 10, bound to loopback only.
        try (ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = proxy.accept()) {
                        // Records only the first request line, then closes the socket, so every
                        // fetch fails.
                        requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                    } catch (IOException closed) {
                        // Closing the server socket at the end of the try makes accept throw,
                        // which ends this thread.
                        return;
                    }
                }
            }).start();
            routeTo(proxy);

            Locale.setDefault(Locale.ENGLISH);
            assertEquals("file:///android_asset/legal_notice/en_imprint.html", imprint().getLastLoadedUrl());
            // The first line is a CONNECT, the request a client sends to open a tunnel through an
            // HTTP proxy.
            assertTrue(requests.toString(), requests.get(0).startsWith("CONNECT "));
            // Opening the asset throws if the bundled English page is missing.
            host.app().getAssets().open("legal_notice/en_imprint.html").close();

            Locale.setDefault(Locale.GERMANY);
            assertEquals("file:///android_asset/legal_notice/de_imprint.html", imprint().getLastLoadedUrl());
            host.app().getAssets().open("legal_notice/de_imprint.html").close();

            PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putString("imprintDeKey", "<p>Impressum</p>").commit();
            // A stored German copy wins over the bundled file and is shown as raw data, not as a
            // URL.
            assertEquals("<p>Impressum</p>", imprint().getLastLoadData().data);
        }
    }

    /** Reads a request's lines up to the blank one that ends its head. */
    private static void readHead(BufferedReader in) throws IOException {
        // Stops at the empty line that ends the head, or at end of stream.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // The head is not looked at.
        }
    }

    /**
     * A success answer: the local proxy opens the tunnel and answers as the web host itself, with a
     * certificate made here that only this test trusts. It holds the page back until the main
     * thread has run what the screen posted, and hangs up if the page is not let go by then.
     */
    @Test
    public void imprintShowsAndStoresTheWebCopyReadOffTheMainThread() throws Exception {
        final String name = "update1.imprint-host.example";
        final String page = "<p>Imprint from the web</p>";
        final File keys = new File(host.app().getCacheDir(), "imprint.p12");
        // keytool writes a PKCS12 key pair whose name and DNS alternative name match the host;
        // exit code 0 means it succeeded.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=" + name,
                "-ext", "SAN=dns:" + name).start().waitFor());
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        final SSLContext tls = SSLContext.getInstance("TLS");
        // The server side uses the generated key; the null trust managers and random source leave
        // the defaults in place.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // The JVM's default TLS setup then accepts the generated certificate on the client side of
        // the handshake.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");

        final CountDownLatch answered = new CountDownLatch(1);
        // answered opens once the response head is sent; release lets the server write the body.
        final CountDownLatch release = new CountDownLatch(1);
        try (ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = proxy.accept()) {
                    readHead(new BufferedReader(new InputStreamReader(socket.getInputStream())));
                    // Answers the CONNECT, then layers server-mode TLS over the same socket, which
                    // closes with it.
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    final SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, name, socket.getPort(), true);
                    tunnel.setUseClientMode(false);
                    readHead(new BufferedReader(new InputStreamReader(tunnel.getInputStream())));
                    final OutputStream out = tunnel.getOutputStream();
                    // Content-Length is the character count, 27 here; the page is ASCII, so it
                    // equals the byte count.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length() + "\r\n\r\n").getBytes());
                    out.flush();
                    answered.countDown();
                    // Waits up to two seconds for release; without it the try ends and the socket
                    // closes before any body is sent.
                    if (release.await(2, TimeUnit.SECONDS)) {
                        out.write(page.getBytes());
                        out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // An IO or interrupt error is rethrown as an AssertionError on the server
                    // thread.
                    throw new AssertionError(e);
                }
            }).start();
            routeTo(proxy);
            Locale.setDefault(Locale.ENGLISH);

            final LegalNoticeActivity screen = open(R.id.item_imprint, LegalNoticeActivity.class).get();
            final ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.content));
            host.await(() -> answered.getCount() == 0, 10000);
            final long end = System.currentTimeMillis() + 500;
            // After the head arrives, the body is held back for at least 500 ms of wall time while
            // the test keeps waiting through the host.
            host.await(() -> System.currentTimeMillis() > end, 2000);
            release.countDown();
            host.await(() -> web.getLastLoadedUrl() != null || web.getLastLoadData() != null, 10000);
            // The web copy is shown as loaded data rather than as a URL.
            assertNull(web.getLastLoadedUrl());
            assertEquals(page, web.getLastLoadData().data);
            // The fetched page is also stored under the English key.
            assertEquals(page, PreferenceManager.getDefaultSharedPreferences(host.app()).getString("imprintEnKey", null));
        } finally {
            // Cleared in finally so later tests in the same JVM don't pick up the generated
            // keystore.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
