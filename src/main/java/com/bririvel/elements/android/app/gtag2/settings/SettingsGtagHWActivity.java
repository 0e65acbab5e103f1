/*
 * Shows the firmware version and production date handed over in the intent as two value rows,
 * under its own toolbar title with a back button that finishes the activity. The extras are read
 * in onCreate, the views and title string are bound there, and the values are put on screen in
 * onResume.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsGtagHWActivity extends AppCompatActivity {

    /**
     * These keys must match the strings SettingsActivity uses when it starts this screen.
     */
    public static final String EXTRAS_FIRMWARE = "EXTRAS_FIRMWARE";
    public static final String EXTRAS_PRODUCTION_DATE = "EXTRAS_PRODUCTION_DATE";

    private String firmwareVersion;
    private String productionDate;
    @BindView(R.id.settings_toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.item_firmware_version)
    ItemWithValueView firmwareVersionView;
    @BindView(R.id.item_production_date)
    ItemWithValueView productionDateView;
    @BindString(R.string.settings_keeperinfo)
    String titleString;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        firmwareVersion = getIntent().getStringExtra(EXTRAS_FIRMWARE);
        productionDate = getIntent().getStringExtra(EXTRAS_PRODUCTION_DATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_gtag_hw_activity);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(titleString);
        // A null or empty value is skipped, so that row keeps whatever value its layout gave it.
        if (null != productionDate && !productionDate.equals("")) {
            productionDateView.setValueText(productionDate);
        }
        if (null != firmwareVersion && !firmwareVersion.equals("")) {
            firmwareVersionView.setValueText(firmwareVersion);
        }
    }

    /**
     * Needs the bind from onCreate to have run, since toolbarTitle is a bound view.
     */
    void setToolbarTitle(CharSequence newTitle) {
        toolbarTitle.setText(newTitle);
    }

    @OnClick(R.id.toolbar_back)
    void onToolbarBackClicked() {
        finish();
    }
}
