package com.bririvel.elements.android.app.gtag2.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Set-up shared by the settings tests. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** Bluetooth on, the user logged in, and a tag stored through the facade. */
    static Gtag loggedInWithTag(AppHost host) {
        host.setBluetooth(true);
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putBoolean("USER_LOGIN_STATE", true).commit();
        final Gtag gtag = new Gtag.Builder("AA:BB:CC:DD:EE:01", "Bririvel keeper").withName("Keys").build();
        GtagApplication.getGtagApiFacade().putGtag(gtag);
        host.idle();
        return gtag;
    }

    /** Settings opened as GtagPageFragment.onToolbarSettingsClicked opens them. */
    static ActivityController<SettingsActivity> fromTagPage(AppHost host, Gtag gtag, String firmware, String productionDate) {
        final Intent intent = new Intent(host.app(), SettingsActivity.class).putExtra("EXTRAS_GTAG", gtag)
                .putExtra("EXTRAS_FIRMWARE", firmware).putExtra("EXTRAS_PRODUCTION_DATE", productionDate);
        final ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        host.idle();
        return settings;
    }

    /** Clicks the view and builds the screen that the click started, from the intent it started. */
    static <T extends Activity> ActivityController<T> open(AppHost host, Activity from, int viewId, Class<T> screen) {
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        host.idle();
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        final ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        host.idle();
        return opened;
    }

    /** The text of the view with the id inside the given view. */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id inside the row with rowId. */
    static String text(Activity in, int rowId, int id) {
        return text(in.findViewById(rowId), id);
    }
}
