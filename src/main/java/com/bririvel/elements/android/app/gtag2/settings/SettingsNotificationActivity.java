/*
 * Shows and edits the three notification flags of one Gtag: a global switch, plus out-of-range and
 * in-range switches beneath it. A flag can change through a tap on an item row or through a change
 * reported by its switch. Either way, a handler builds a new Gtag with that flag, stores it
 * through GtagApiFacade and re-reads the stored tag to redraw all three switches. onResume does
 * the same re-read and shows a warning row when the system has notifications off for the app;
 * tapping that row opens the system notification settings for this app.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;
import com.bririvel.elements.android.app.gtag2.utils.NotificationsUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsNotificationActivity extends AbstractSettingsActivity implements ItemWithValueView.OnSwitchCheckedChangeListener {

    public final static String EXTRAS_GTAG = "EXTRAS_GTAG";

    @BindView(R.id.settings_notification_section_range) TextView sectionRange;
    @BindView(R.id.settings_notification_disabled) TextView notificationDisabled;
    @BindView(R.id.settings_notification_item_global) ItemWithValueView itemGlobalSwitch;
    @BindView(R.id.settings_notification_item_out_of_range) ItemWithValueView itemOutOfRangeSwitch;
    @BindView(R.id.settings_notification_item_in_range) ItemWithValueView itemInRangeSwitch;

    @BindString(R.string.title_notifications) String titleString;
    @BindString(R.string.settings_notifications_on) String onString;
    @BindString(R.string.settings_notifications_off) String offString;

    private Gtag gtag;
    private GtagApiFacade apiFacade;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag from the intent is the key passed to apiFacade.getGtag, which supplies the
        // current stored copy on each refresh.
        gtag = getIntent().getParcelableExtra(EXTRAS_GTAG);
        apiFacade = GtagApplication.getGtagApiFacade();

        setContentView(R.layout.settings_notification_activity);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        setToolbarTitle(titleString);

        // One listener serves all three items; onCheckedChanged tells them apart by view id.
        itemGlobalSwitch.setOnSwitchCheckedChangeListener(this);
        itemOutOfRangeSwitch.setOnSwitchCheckedChangeListener(this);
        itemInRangeSwitch.setOnSwitchCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        // Re-reads on every resume so the switches match the stored tag. It also rechecks the
        // system setting, so returning from the settings screen hides or shows the warning row.
        updateAllItemSwitches();

        if (!NotificationsUtils.isNotificationEnabled(this)) {
            notificationDisabled.setVisibility(View.VISIBLE);
        } else {
            notificationDisabled.setVisibility(View.GONE);
        }

        super.onResume();
    }

    private void updateAllItemSwitches() {
        // Replaces the cached gtag with the stored copy; the handlers below compare against this
        // field, so it has to be refreshed after each putGtag.
        gtag = apiFacade.getGtag(gtag);
        updateItemSwitch(itemGlobalSwitch, gtag.isNotificationEnabled());
        updateItemSwitch(itemOutOfRangeSwitch, gtag.isOutOfRangeNotificationEnabled());
        updateItemSwitch(itemInRangeSwitch, gtag.isInRangeNotificationEnabled());

        // Out-of-range and in-range controls are enabled only while the global flag is on; their
        // own stored values are still shown.
        enableWholeRangeSection(gtag.isNotificationEnabled());
    }

    private void updateItemSwitch(ItemWithValueView item, boolean newStatus) {
        boolean currentStatus = item.isSwitchChecked();
        // Only flips the switch when it differs. If setSwitchChecked reports back through
        // onCheckedChanged, the handler's equality guard returns without writing, because gtag
        // already holds that value.
        if (currentStatus != newStatus) {
            item.setSwitchChecked(newStatus);
        }
        item.setValueText(newStatus ? onString : offString);
    }

    @OnClick(R.id.settings_notification_item_global)
    void onItemGlobalSwitchClicked() {
        // A tap on the row inverts the switch's current state. For example, with the global switch
        // on, newStatus is false. That differs from isNotificationEnabled, so notifications are
        // disabled and stored, and the refresh shows offString and disables the range section.
        onItemGlobalSwitchCheckedChanged(!itemGlobalSwitch.isSwitchChecked());
    }

    @OnClick(R.id.settings_notification_item_out_of_range)
    void onItemOutOfRangeSwitchClicked() {
        onItemOutOfRangeSwitchCheckedChanged(!itemOutOfRangeSwitch.isSwitchChecked());
    }

    @OnClick(R.id.settings_notification_item_in_range)
    void onItemInRangeSwitchClicked() {
        onItemInRangeSwitchCheckedChanged(!itemInRangeSwitch.isSwitchChecked());
    }

    @OnClick(R.id.settings_notification_disabled)
    void onNotificationDisabledClicked() {
        // Open the app's notification settings screen
        Intent intent = new Intent();
        // Targets the system Settings component by class name and passes this app's package name
        // and uid as extras to open its notification page.
        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(ItemWithValueView item, boolean newStatus) {
        // Ids other than the three items fall through and do nothing.
        switch (item.getId()) {
            case R.id.settings_notification_item_global:
                onItemGlobalSwitchCheckedChanged(newStatus);
                break;

            case R.id.settings_notification_item_in_range:
                onItemInRangeSwitchCheckedChanged(newStatus);
                break;

            case R.id.settings_notification_item_out_of_range:
                onItemOutOfRangeSwitchCheckedChanged(newStatus);
                break;
        }
    }

    private void onItemGlobalSwitchCheckedChanged(boolean newStatus) {
        // Returning early avoids a putGtag and a refresh when the requested state already matches.
        if (gtag.isNotificationEnabled() == newStatus) return;

        Gtag newGtag = gtag.createBuilder()
                .enableNotification(newStatus)
                .build();

        apiFacade.putGtag(newGtag);
        updateAllItemSwitches();
    }

    private void onItemOutOfRangeSwitchCheckedChanged(boolean newStatus) {
        if (gtag.isOutOfRangeNotificationEnabled() == newStatus) return;

        Gtag newGtag = gtag.createBuilder()
                .enableOutOfRangeNotification(newStatus)
                .build();

        apiFacade.putGtag(newGtag);
        updateAllItemSwitches();
    }

    private void onItemInRangeSwitchCheckedChanged(boolean newStatus) {
        if (gtag.isInRangeNotificationEnabled() == newStatus) return;

        Gtag newGtag = gtag.createBuilder()
                .enableInRangeNotification(newStatus)
                .build();

        apiFacade.putGtag(newGtag);
        updateAllItemSwitches();
    }

    private void enableWholeRangeSection(boolean enabled) {
        sectionRange.setEnabled(enabled);
        itemOutOfRangeSwitch.setEnabled(enabled);
        itemInRangeSwitch.setEnabled(enabled);
    }

}
