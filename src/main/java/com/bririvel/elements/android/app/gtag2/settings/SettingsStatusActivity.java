/*
 * Shows whether wifi, internet connectivity and location services are on, using StatusUtils
 * checks, and builds a text with one reason string for each one that is off. setupComponents
 * recomputes all three items and the reason text in onCreate and again in every onResume. That
 * way, coming back from the system wifi or location settings screens opened by the click handlers
 * shows the new state. The fields are filled by ButterKnife.bind, which must run after the layout
 * is set and before setupComponents reads them.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemStatusView;
import com.bririvel.elements.android.app.gtag2.utils.StatusUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsStatusActivity extends AbstractSettingsActivity {

    @BindView(R.id.settings_status_item_wifi)
    ItemStatusView wifi;

    @BindView(R.id.settings_status_item_internet)
    ItemStatusView internet;

    @BindView(R.id.settings_status_item_location)
    ItemStatusView location;

    @BindView(R.id.settings_status_permission_reason)
    TextView permissionReason;

    @BindString(R.string.settings_status_toolbar)
    String titleString;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before ButterKnife.bind because binding looks views up under the
        // window's decor view and throws for any required view that is not there yet.
        setContentView(R.layout.settings_status_activity);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setToolbarTitle(titleString);
        setupComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Device state is read again here because the user may have changed wifi or location in
        // the settings screens and then come back.
        setupComponents();
    }

    /**
     * Updates the wifi, internet and location status items and the permission reason text.
     */
    private void setupComponents() {
        // Each reason is appended with a leading newline, so the text stays empty when all three
        // are on. With wifi and location off it becomes "\n" + wifi reason + "\n" + keeper reason
        // + "\n\n" + location reason.
        String permissionReasonText = "";
        permissionReason.setText(permissionReasonText);
        if (StatusUtils.isWifiOff(getApplicationContext())){
            wifi.setStatus(true);
            wifi.setValueText("Off");
            permissionReasonText += "\n" + getString(R.string.settings_permission_wifi_reason);
        }else {
            wifi.setStatus(false);
            wifi.setValueText("On");
        }

        if(!StatusUtils.isOnline(getApplicationContext())){
            internet.setStatus(true);
            internet.setValueText("Off");
            permissionReasonText += "\n" + getString(R.string.settings_permission_internet_reason);
        }else {
            internet.setStatus(false);
            internet.setValueText("On");
        }

        // Location being off adds two reasons, with the second one set apart by a blank line.
        if (StatusUtils.isLocationServiceDisabled(getApplicationContext())) {
            location.setStatus(true);
            location.setValueText("Off");
            permissionReasonText += "\n" + getString(R.string.settings_permission_location_reason_add_keeper);
            permissionReasonText += "\n\n" + getString(R.string.settings_permission_location_reason);
        } else {
            location.setStatus(false);
            location.setValueText("On");
        }
        permissionReason.setText(permissionReasonText);
    }

    @OnClick(R.id.settings_status_item_wifi)
    void onClickSettingsWifi() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.settings_status_item_location)
    void onClickSettingsLocation() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
