/*
 * Robolectric tests of the settings screen, opened as a tag page opens it and as the empty page
 * opens it. Each test starts with Bluetooth on, the login flag set and one tag named "Keys" in the
 * facade. The tests cover removing the tag after a confirm dialog and a timed close, editing the
 * name with its length checks, and the feedback dialogs that start a store page or a mail, or that
 * show a message when neither can be started.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import static com.bririvel.elements.android.app.gtag2.settings.SettingsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bririvel.elements.android.app.gtag2.AppHost;
import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Id of a settings row's value text, read inside a given row.
     */
    private static final int VALUE = R.id.settings_list_item_value_text;

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Runs once per test instance, so each test starts with the one stored tag and Bluetooth and
     * login already set.
     */
    private final Gtag gtag = SettingsScreens.loggedInWithTag(host);
    private final GtagApiFacade facade = GtagApplication.getGtagApiFacade();

    /** Presses a button of the dialog shown last. */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click posts work to the main thread; idling runs it so the next dialog or the
        // started intent is in place before the caller looks.
        host.idle();
    }

    @Test
    public void showsTheTagAndItsHardwareInfoThenRemovesItAfterAskingAndClosesAfterThreeSeconds() {
        // The firmware and production date go in as intent extras; the info screen below must show
        // them as given.
        final SettingsActivity settings = SettingsScreens.fromTagPage(host, gtag, "v_3.50.2.07", "2019-07-02").get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.section_device).getVisibility());
        assertEquals("Keys", text(settings, R.id.item_device_name, VALUE));
        assertEquals("On", text(settings, R.id.item_notification, VALUE));

        // The firmware row starts the hardware info screen, which is then built from the intent
        // the click started.
        final SettingsGtagHWActivity info = SettingsScreens.open(host, settings, R.id.item_firmware, SettingsGtagHWActivity.class).get();
        assertEquals("v_3.50.2.07", text(info, R.id.item_firmware_version, VALUE));
        assertEquals("2019-07-02", text(info, R.id.item_production_date, VALUE));

        settings.findViewById(R.id.device_remove_button).performClick();
        host.idle();
        // Pressing remove only asks: the tag stays stored until the positive button is pressed.
        assertEquals(1, facade.getAllGtags().size());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(facade.getAllGtags().isEmpty());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_progressbar).getVisibility());
        // The close is timed: after 2500 ms the screen is still open, and after another 600 ms
        // (3100 in all, past three seconds) it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void savesAValidNameAndShowsItOnReturn() {
        final ActivityController<SettingsActivity> settings = SettingsScreens.fromTagPage(host, gtag, null, null);
        final SettingsNameEditorActivity editor =
                SettingsScreens.open(host, settings.get(), R.id.item_device_name, SettingsNameEditorActivity.class).get();
        final EditText name = editor.findViewById(R.id.settings_name_editor_editor);
        final View save = editor.findViewById(R.id.settings_name_editor_save);
        // Makes a string of exactly the maximum name length: a char array of that size holds only
        // '\0', and each one is replaced by 'k'; with a maximum of 3 this would give "kkk".
        final String longest = new String(new char[editor.getResources().getInteger(R.integer.gtagNameMaxLength)]).replace('\0', 'k');

        assertEquals("Keys", name.getText().toString());
        // Save stays off for a name of only blanks and for one character over the limit, and comes
        // on at exactly the limit.
        name.setText("   ");
        assertFalse(save.isEnabled());
        name.setText(longest + "k");
        assertFalse(save.isEnabled());
        name.setText(longest);
        assertTrue(save.isEnabled());
        name.setText("Bike");
        save.performClick();
        host.idle();

        assertTrue(editor.isFinishing());
        // The new name must be readable both through the facade's name lookup and on the stored
        // tag.
        assertEquals("Bike", facade.getName(gtag));
        assertEquals("Bike", facade.getGtag(gtag).name());
        // Pausing and resuming settings makes the row show the name read again after the editor
        // saved it.
        settings.pause().resume();
        assertEquals("Bike", text(settings.get(), R.id.item_device_name, VALUE));
    }

    @Test
    public void fromTheEmptyPageFeedbackLeadsToTheStoreOrToAMail() {
        // EmptyGtagPageFragment opens settings with no extras.
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(host.app(), SettingsActivity.class)).setup().get();
        host.idle();
        // With no tag extra the device section and the name row are both hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.section_device).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.item_device_name).getVisibility());

        settings.findViewById(R.id.item_feedback).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Two positive answers in a row end with a store page for this app's package.
        answer(DialogInterface.BUTTON_POSITIVE);
        final Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + host.app().getPackageName(), store.getDataString());

        settings.findViewById(R.id.item_feedback).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A negative answer to the first dialog and then a positive one to the second lead to a
        // mailto intent whose subject starts with the feedback text and the app version.
        answer(DialogInterface.BUTTON_POSITIVE);
        final Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString(), mail.getData().getSchemeSpecificPart().contains("subject=Feedback 3.0.1 | "));

        // No store or mail app: each start fails and a short message says so.
        shadowOf(host.app()).checkActivities(true);
        settings.findViewById(R.id.item_feedback).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("There is no app store installed.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.item_feedback).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
        // The earlier store and mail intents were already taken off the queue, so an empty queue
        // here shows the two failed starts were not recorded.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
