/*
 * Connects SettingsStatusActivity's annotated fields and click methods to its layout. The
 * constructor looks up each required view by id, casts it to the field's type, loads the toolbar
 * title string from resources, and attaches click listeners for the wifi and location items.
 * unbind undoes this once, nulling the fields and detaching the listeners held through wifiView
 * and locationView.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemStatusView;

public class SettingsStatusActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {

    private SettingsStatusActivity target;

    private View wifiView;

    private View locationView;

    @UiThread
    public SettingsStatusActivity_ViewBinding(SettingsStatusActivity target) {
        // When only the activity is given, views are searched under its window's decor view, so
        // its layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsStatusActivity_ViewBinding(final SettingsStatusActivity target, View source) {
        super(target, source);
        this.target = target;
        View view;
        // The description string goes into the exception raised when the id is missing from the
        // layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.settings_status_item_wifi, "field 'wifi' and method 'onClickSettingsWifi'");
        target.wifi = Utils.castView(view, R.id.settings_status_item_wifi, "field 'wifi'", ItemStatusView.class);
        wifiView = view;

        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap opens the settings screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSettingsWifi();
            }
        });

        target.internet = Utils.findRequiredViewAsType(source, R.id.settings_status_item_internet, "field 'internet'", ItemStatusView.class);
        view = Utils.findRequiredView(source, R.id.settings_status_item_location, "field 'location' and method 'onClickSettingsLocation'");
        target.location = Utils.castView(view, R.id.settings_status_item_location, "field 'location'", ItemStatusView.class);
        locationView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSettingsLocation();
            }
        });

        target.permissionReason = Utils.findRequiredViewAsType(source, R.id.settings_status_permission_reason, "field 'permissionReason'", TextView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        target.titleString = res.getString(R.string.settings_status_toolbar);
    }

    @Override
    public void unbind() {
        SettingsStatusActivity target = this.target;
        // A second call throws, because the first call already set target to null.
        if(target == null) { throw new IllegalStateException("Bindings already cleared."); } else {
            this.target = null;
            target.wifi = null;
            target.internet = null;
            target.location = null;
            target.permissionReason = null;
            // The clicked views hold listeners that call into the activity, so those listeners are
            // detached before the view references are dropped.
            wifiView.setOnClickListener(null);
            this.wifiView = null;
            locationView.setOnClickListener(null);
            this.locationView = null;
            super.unbind();
            return;
        }
    }
}
