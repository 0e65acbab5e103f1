package com.bririvel.elements.android.app.gtag2.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvel.communication.common.ApiUrl;
import com.bririvel.communication.common.SessionManager;
import com.bririvel.communication.crm.CrmCallsTest;
import com.bririvel.crmstub.CrmStandInServer;
import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.gtagviewer.GtagPageViewerActivity;
import com.bririvel.elements.android.app.gtag2.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private static final String EMAIL = "ann@example.org";
    private static final String PASSWORD = "secret1";

    @Rule
    public final AppHost host = new AppHost();
    private final CrmStandInServer server = new CrmStandInServer(0);

    @Before
    public void startServer() throws IOException {
        server.start();
        // Set only after start, since the real port is known only then.
        System.setProperty(ApiUrl.BASE_URL_PROPERTY, server.getBaseUrl());
        host.setBluetooth(true);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiUrl.BASE_URL_PROPERTY);
    }

    /**
     * Types the e-mail and password, taps the button and waits for the answer.
     */
    private UserActivity logIn(String password) {
        final UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_email)).setText(EMAIL);
        ((EditText) screen.findViewById(R.id.user_password)).setText(password);
        final Button button = screen.findViewById(R.id.user_login_button);
        button.performClick();
        // The wait holds until the button is enabled or the screen is finishing, the states that
        // follow a refused and an accepted login below; 5000 is the limit handed to await.
        host.await(() -> button.isEnabled() || screen.isFinishing(), 5000);
        return screen;
    }

    private String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.user_message)).getText().toString();
    }

    private boolean loggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(host.app()).getBoolean("USER_LOGIN_STATE", false);
    }

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start; null means nothing was started.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aConfirmedUserLogsInAndStaysLoggedInUntilLogout() {
        CrmCallsTest.registerConfirmedUser(host, server, EMAIL, PASSWORD);

        final UserActivity refused = logIn("wrong");
        assertEquals(refused.getString(R.string.user_login_refused), message(refused));
        assertFalse(refused.isFinishing());
        assertNull(nextScreen(refused));
        assertFalse(loggedIn());

        final UserActivity accepted = logIn(PASSWORD);
        assertTrue(loggedIn());
        assertEquals(GtagPageViewerActivity.class.getName(), nextScreen(accepted));
        assertTrue(accepted.isFinishing());

        // A fresh StartUpActivity reads the stored flag and goes straight to the viewer.
        assertEquals(GtagPageViewerActivity.class.getName(),
                nextScreen(Robolectric.buildActivity(StartUpActivity.class).setup().get()));

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_logout).performClick();
        assertFalse(loggedIn());
        // After logout, SessionManager holds no reef id, and a fresh StartUpActivity sends the
        // user back to the login screen.
        assertNull(SessionManager.getInstance(host.app()).getReefId(host.app()));
        assertEquals(StartUpActivity.class.getName(), nextScreen(settings));
        assertEquals(UserActivity.class.getName(),
                nextScreen(Robolectric.buildActivity(StartUpActivity.class).setup().get()));
    }

    @Test
    public void anUnreachableServerIsToldOnTheScreen() {
        // Once stopped, the base URL still names the closed port, so the login request finds no
        // server there.
        server.stop();
        final UserActivity screen = logIn(PASSWORD);
        assertEquals(screen.getString(R.string.user_server_unreachable), message(screen));
        assertFalse(screen.isFinishing());
        assertFalse(loggedIn());
    }
}
