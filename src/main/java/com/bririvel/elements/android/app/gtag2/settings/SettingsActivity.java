/*
 * Runs the settings screen for one Gtag: it reads the device, firmware and production date from
 * the launching intent, fills a device section with the device's name and notification state, and
 * starts another activity for each item tapped. Views, click handlers and strings are bound by
 * ButterKnife in onCreate, so nothing that uses them may run before the bind. Each resume
 * re-checks the login flag in the default shared preferences, refreshes the device section from
 * the GtagApiFacade and updates the status badge. Removing the device and sending feedback go
 * through chains of alert dialogs, and a removal that reports a Gtag shows a progress bar for a
 * short time before the screen closes.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.StartUpActivity;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemStatusBadge;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;

import java.util.Locale;

import rx.Observer;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AbstractSettingsActivity {

    public static final String EXTRAS_GTAG = "EXTRAS_GTAG";
    /**
     * These two key values are the same strings SettingsGtagHWActivity reads its extras with, so a
     * change here must be made there too.
     */
    public static final String EXTRAS_FIRMWARE = "EXTRAS_FIRMWARE";
    public static final String EXTRAS_PRODUCTION_DATE = "EXTRAS_PRODUCTION_DATE";
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";
    private final String TAG = SettingsActivity.class.toString();
    @BindView(R.id.settings_progressbar)
    ProgressBar progressbar;
    @BindView(R.id.settings_screen)
    RelativeLayout screen;

    @BindView(R.id.section_device_name)
    TextView sectionDeviceName;
    @BindView(R.id.section_device)
    RelativeLayout sectionDevice;
    @BindView(R.id.device_remove_button)
    ImageButton removeButton;
    @BindView(R.id.item_device_name)
    ItemWithValueView itemDeviceName;
    @BindView(R.id.item_notification)
    ItemWithValueView itemNotification;
    @BindView(R.id.item_firmware)
    TextView itemFirmware;
    @BindView(R.id.item_picture)
    TextView itemPicture;
    @BindView(R.id.item_status)
    ItemStatusBadge itemStatus;

    @BindString(R.string.title_settings)
    String titleString;

    @BindString(R.string.settings_notifications_on)
    String onString;
    @BindString(R.string.settings_notifications_off)
    String offString;

    @BindString(R.string.feedback_email_subject)
    String feedbackEmailSubject;
    @BindString(R.string.feedback_email_body)
    String feedbackEmailBody;

    /**
     * Holds the removal dialog while it is open; the guard in showQuestionDialogBeforeRemove reads
     * it, and the dismiss listener sets it back to null.
     */
    private Dialog questionDialog;

    /**
     * Comes from the intent and may be null, which hides the device section; updateDeviceSection
     * replaces it with the facade's current copy.
     */
    private Gtag gtag;
    private String firmwareVersion;
    private String productionDate;

    private GtagApiFacade apiFacade;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before the layout and the bind, so they are in place when
        // updateDeviceSection runs at the end of onCreate.
        gtag = getIntent().getParcelableExtra(EXTRAS_GTAG);
        firmwareVersion = getIntent().getStringExtra(EXTRAS_FIRMWARE);
        productionDate = getIntent().getStringExtra(EXTRAS_PRODUCTION_DATE);
        apiFacade = GtagApplication.getGtagApiFacade();
        setContentView(R.layout.settings_activity);
        super.onCreate(savedInstanceState);
        // The bind must follow setContentView, since it looks up every bound id in the window and
        // also fills titleString, which the next line uses.
        ButterKnife.bind(this);
        setToolbarTitle(titleString);
        updateDeviceSection();
    }

    @Override
    public void onResume() {
        // The flag defaults to false, so a missing key, as after logout clears all preferences,
        // counts as logged out and starts the app's launch activity; the rest of this method still
        // runs afterward.
        boolean isUserLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USER_LOGIN_STATE", false);
        if (!isUserLogin) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        updateDeviceSection();
        // The badge is only set when Wi‑Fi, a network connection and a location provider are all
        // on; otherwise it is left as it was.
        if (allServicesOn()) itemStatus.setStatus(false);
        super.onResume();
    }

    @OnClick(R.id.item_device_name)
    void onItemDeviceNameClick() {
        Intent intent = new Intent(this, SettingsNameEditorActivity.class);
        intent.putExtra(EXTRAS_GTAG, gtag);
        startActivity(intent);
    }

    @OnClick(R.id.item_notification)
    void onItemNotificationClick() {
        Intent intent = new Intent(this, SettingsNotificationActivity.class);
        intent.putExtra(EXTRAS_GTAG, gtag);
        startActivity(intent);
    }

    @OnClick(R.id.item_firmware)
    void onItemFirmwareClick() {
        Intent intent = new Intent(this, SettingsGtagHWActivity.class);
        intent.putExtra(EXTRAS_FIRMWARE, firmwareVersion);
        intent.putExtra(EXTRAS_PRODUCTION_DATE, productionDate);
        startActivity(intent);
    }

    @OnClick(R.id.item_picture)
    void onItemPictureClick() {
        Intent intent = new Intent(getApplicationContext(), SettingsPictureActivity.class);
        intent.putExtra(EXTRAS_GTAG, gtag);
        startActivity(intent);
    }

    @OnClick(R.id.item_status)
    void onItemStatusClick() {
        startActivity(new Intent(this, SettingsStatusActivity.class));
    }

    @OnClick(R.id.item_references)
    void onItemReferencesClick() {
        startActivity(new Intent(this, ReferencesActivity.class));
    }

    @OnClick(R.id.item_feedback)
    void onItemFeedbackClick() {
        likeAppDialog();
    }

    @OnClick(R.id.item_logout)
    void onItemLogoutClick() {
        // Clearing every default preference also removes USER_LOGIN_STATE, which onResume treats
        // as logged out; the new, cleared task removes this screen and any others below it.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().clear().apply();
        startActivity(new Intent(this, StartUpActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void sendEmail() {
        PackageInfo pinfo = null;

        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Builds the device summary appended to the subject, in the form versionName |
        // manufacturer model | Android release | language code, with a space between manufacturer
        // and model.
        String deviceInfo = pinfo.versionName
                + " | "
                + Build.MANUFACTURER
                + " "
                + Build.MODEL
                + " | "
                + Build.VERSION.RELEASE
                + " | "
                + Locale.getDefault().getLanguage();

        // The mailto URI carries an empty cc, the subject resource followed by a space and the
        // device summary, and the body resource. ACTION_SENDTO with a mailto URI is answered only
        // by apps that handle that scheme; when none is installed, startActivity throws and a
        // toast is shown instead.
        String uriText = "mailto:" + FEEDBACK_EMAIL +
                "?cc=" +
                "&subject=" + feedbackEmailSubject + " " + deviceInfo +
                "&body=" + feedbackEmailBody;

        Uri uri = Uri.parse(uriText);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SettingsActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.device_remove_button)
    void onRemoveGtagButtonClicked() {
        showQuestionDialogBeforeRemove();
    }

    @OnClick(R.id.item_imprint)
    void onItemImprintClicked() {
        startActivity(new Intent(this, LegalNoticeActivity.class));
    }

    private boolean isQuestionDialogShowing() {
        // True only while a removal dialog exists and is still on screen.
        return null != questionDialog && questionDialog.isShowing();
    }

    private void showQuestionDialogBeforeRemove() {
        // Repeated taps on the remove button therefore show a single dialog.
        if (isQuestionDialogShowing()) {
            return;
        }

        questionDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.dialog_removegtag_title)
                .setMessage(R.string.dialog_removegtag_message)
                .setNegativeButton(R.string.dialog_removegtag_no, null)
                .setPositiveButton(R.string.dialog_removegtag_yes, (di, i) -> {
                    // The content stays hidden behind the progress bar until the removal reports
                    // back through the observer.
                    screen.setVisibility(View.GONE);
                    progressbar.setVisibility(View.VISIBLE);
                    // The observer is attached before removeGtag starts the removal below, so it
                    // is in place for whatever the facade's observable reports.
                    apiFacade.onGtagRemoved()
                            .subscribe(new Observer<Gtag>() {
                                // Completion alone changes nothing: the screen stays hidden unless
                                // onNext or onError has run.
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The removal failed, so the content comes back.
                                    progressbar.setVisibility(View.GONE);
                                    screen.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNext(Gtag currentGtag) {
                                    // Keep the progress bar visible for 3 seconds, then close the screen.
                                    new CountDownTimer(3000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            SettingsActivity.this.finish();
                                        }

                                    }.start();
                                }
                            });
                    apiFacade.removeGtag(gtag);
                })
                .setOnDismissListener(di -> questionDialog = null)
                .show();
    }

    private void updateDeviceSection() {
        // A null Gtag hides the five device views; otherwise they are shown and filled from the
        // facade's current state of the device rather than the copy from the intent, so each call,
        // from onCreate and every onResume, shows what the facade holds at that moment.
        if (null == gtag) {
            hideDeviceSection();
        } else {
            showDeviceSection();
            gtag = apiFacade.getGtag(gtag);

            itemDeviceName.setValueText(gtag.name());
            if (gtag.isNotificationEnabled()) {
                itemNotification.setValueText(onString);
            } else {
                itemNotification.setValueText(offString);
            }
        }
    }

    private boolean allServicesOn() {
        // Wi‑Fi has to be enabled and some network connected or connecting; either alone gives
        // false. Example: Wi‑Fi on with no active network makes connected false, and the method
        // returns false whatever the location state.
        boolean enabled = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        boolean connected = isOnline() && enabled;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // enabled is reused for the location check, where the GPS or the network provider is
        // enough.
        enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return connected && enabled;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * hideDeviceSection and showDeviceSection toggle the same five views; a view added to one
     * should be added to the other.
     */
    private void hideDeviceSection() {
        sectionDevice.setVisibility(View.GONE);
        itemDeviceName.setVisibility(View.GONE);
        itemNotification.setVisibility(View.GONE);
        itemFirmware.setVisibility(View.GONE);
        itemPicture.setVisibility(View.GONE);
    }

    private void showDeviceSection() {
        sectionDevice.setVisibility(View.VISIBLE);
        itemDeviceName.setVisibility(View.VISIBLE);
        itemNotification.setVisibility(View.VISIBLE);
        itemFirmware.setVisibility(View.VISIBLE);
        itemPicture.setVisibility(View.VISIBLE);
    }

    /**
     * Feedback starts here: no leads to sendOpinionDialog, yes to rateAppDialog.
     */
    void likeAppDialog() {
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.feedback_likeapp)
                .setNegativeButton(R.string.button_no, (dialog, id) -> sendOpinionDialog())
                .setPositiveButton(R.string.button_yes, (dialog, id) -> rateAppDialog())
                .setOnDismissListener(di -> questionDialog = null)
                .show();
    }

    /**
     * Yes opens the store page, or with no store app a toast says so, and no falls back to the
     * opinion dialog.
     */
    void rateAppDialog() {
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.feedback_rateapp)
                .setNegativeButton(R.string.button_no, (dialog, id) -> sendOpinionDialog())
                .setPositiveButton(R.string.button_yes, (dialog, id) -> {
                    final String appPackageName = getApplicationContext().getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(SettingsActivity.this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setOnDismissListener(di -> questionDialog = null)
                .show();
    }

    /**
     * Last step of the feedback chain: yes opens the feedback email through sendEmail, no just
     * closes the dialog.
     */
    void sendOpinionDialog() {
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(R.string.feedback_sendopinion)
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes, (dialog, id) -> sendEmail())
                .setOnDismissListener(di -> questionDialog = null)
                .show();
    }


}
