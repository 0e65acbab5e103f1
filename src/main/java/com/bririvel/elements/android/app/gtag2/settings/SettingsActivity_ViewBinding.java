/*
 * Connects SettingsActivity's annotated fields and click methods to the views of its window: each
 * id is looked up in the source view, cast to the field's type and assigned, and views with a
 * click method get a listener that calls it. Every clickable view is also kept in a field of its
 * own so unbind can detach its listener later. The string fields are read from resources at the
 * end of the constructor. unbind is the counterpart: it may run once, nulls the activity's fields,
 * removes the listeners and then lets the parent class clear its own bindings.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemStatusBadge;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;

public class SettingsActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
    /**
     * Set in the constructor and cleared in unbind; null here means the bindings are already gone.
     */
    private SettingsActivity target;

    private View removeButtonView;
    private View itemDeviceNameView;
    private View itemNotificationView;
    private View itemFirmwareView;
    private View itemPictureView;
    private View itemStatusView;
    private View referencesItemView;
    private View feedbackItemView;
    private View logoutItemView;
    private View imprintItemView;

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        // Without an explicit source the activity's decor view is the root, so ids are found
        // anywhere in its window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        // The parent class binds its own fields first, before this class binds the settings ones.
        super(target, source);

        this.target = target;

        View view;
        // Views with a field but no click method are found and cast in one call.
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.settings_progressbar, "field 'progressbar'", ProgressBar.class);
        target.screen = Utils.findRequiredViewAsType(source, R.id.settings_screen, "field 'screen'", RelativeLayout.class);
        target.sectionDeviceName = Utils.findRequiredViewAsType(source, R.id.section_device_name, "field 'sectionDeviceName'", TextView.class);
        target.sectionDevice = Utils.findRequiredViewAsType(source, R.id.section_device, "field 'sectionDevice'", RelativeLayout.class);
        // Utils.findRequiredView throws if the id is missing; the text names the field and the
        // method so the error points at what needed the view.
        view = Utils.findRequiredView(source, R.id.device_remove_button, "field 'removeButton' and method 'onRemoveGtagButtonClicked'");
        target.removeButton = Utils.castView(view, R.id.device_remove_button, "field 'removeButton'", ImageButton.class);
        removeButtonView = view;
        // The debouncing listener filters quick repeated taps so they reach the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRemoveGtagButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_device_name, "field 'itemDeviceName' and method 'onItemDeviceNameClick'");
        // Cast separately from the lookup so the same view both fills the field and receives the
        // listener.
        target.itemDeviceName = Utils.castView(view, R.id.item_device_name, "field 'itemDeviceName'", ItemWithValueView.class);
        itemDeviceNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemDeviceNameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_notification, "field 'itemNotification' and method 'onItemNotificationClick'");
        target.itemNotification = Utils.castView(view, R.id.item_notification, "field 'itemNotification'", ItemWithValueView.class);
        itemNotificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemNotificationClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_firmware, "field 'itemFirmware' and method 'onItemFirmwareClick'");
        target.itemFirmware = Utils.castView(view, R.id.item_firmware, "field 'itemFirmware'", TextView.class);
        itemFirmwareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFirmwareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_picture, "field 'itemPicture' and method 'onItemPictureClick'");
        target.itemPicture = Utils.castView(view, R.id.item_picture, "field 'itemPicture'", TextView.class);
        itemPictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemPictureClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_status, "field 'itemStatus' and method 'onItemStatusClick'");
        target.itemStatus = Utils.castView(view, R.id.item_status, "field 'itemStatus'", ItemStatusBadge.class);
        itemStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemStatusClick();
            }
        });
        // The references, feedback, logout and imprint rows have a click method but no field, so
        // only the view is kept, for unbind.
        view = Utils.findRequiredView(source, R.id.item_references, "method 'onItemReferencesClick'");
        referencesItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemReferencesClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_feedback, "method 'onItemFeedbackClick'");
        feedbackItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemFeedbackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_logout, "method 'onItemLogoutClick'");
        logoutItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemLogoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_imprint, "method 'onItemImprintClicked'");
        imprintItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemImprintClicked();
            }
        });

        // Strings are read from the resources of the source view's context.
        Resources res = source.getContext().getResources();
        target.titleString = res.getString(R.string.title_settings);
        target.onString = res.getString(R.string.settings_notifications_on);
        target.offString = res.getString(R.string.settings_notifications_off);
        target.feedbackEmailSubject = res.getString(R.string.feedback_email_subject);
        target.feedbackEmailBody = res.getString(R.string.feedback_email_body);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second unbind throws, since the first set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields leaves the activity with no references to its views after unbinding.
        target.progressbar = null;
        target.screen = null;
        target.sectionDeviceName = null;
        target.sectionDevice = null;
        target.removeButton = null;
        target.itemDeviceName = null;
        target.itemNotification = null;
        target.itemFirmware = null;
        target.itemPicture = null;
        target.itemStatus = null;

        // Each listener is an inner class holding the target, so removing it keeps the views from
        // holding on to the activity.
        removeButtonView.setOnClickListener(null);
        removeButtonView = null;
        itemDeviceNameView.setOnClickListener(null);
        itemDeviceNameView = null;
        itemNotificationView.setOnClickListener(null);
        itemNotificationView = null;
        itemFirmwareView.setOnClickListener(null);
        itemFirmwareView = null;
        itemPictureView.setOnClickListener(null);
        itemPictureView = null;
        itemStatusView.setOnClickListener(null);
        itemStatusView = null;
        referencesItemView.setOnClickListener(null);
        referencesItemView = null;
        feedbackItemView.setOnClickListener(null);
        feedbackItemView = null;
        logoutItemView.setOnClickListener(null);
        logoutItemView = null;
        imprintItemView.setOnClickListener(null);
        imprintItemView = null;

        // The parent is unbound last, after this class has cleared its own fields and listeners.
        super.unbind();
    }
}
