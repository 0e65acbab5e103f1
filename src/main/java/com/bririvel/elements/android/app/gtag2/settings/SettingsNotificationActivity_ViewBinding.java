/*
 * Binds SettingsNotificationActivity's views, click handlers and strings after the parent
 * AbstractSettingsActivity_ViewBinding has made its own bindings. Four views get click listeners:
 * the warning row and the three notification items. Each listener forwards to the matching
 * on...Clicked method of the activity. The items are also stored in fields so the activity can
 * read their switch state. unbind clears those fields, detaches the four listeners and finally
 * calls the parent's unbind.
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
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;

public class SettingsNotificationActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  private SettingsNotificationActivity target;

  private View view2131230948;

  private View view2131230949;

  private View view2131230951;

  private View view2131230950;

  @UiThread
  public SettingsNotificationActivity_ViewBinding(SettingsNotificationActivity target) {
    // Searches from the window's decor view, so the content view has to be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsNotificationActivity_ViewBinding(final SettingsNotificationActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // lacking any of these ids fails at bind time rather than later.
    target.sectionRange = Utils.findRequiredViewAsType(source, R.id.settings_notification_section_range, "field 'sectionRange'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_notification_disabled, "field 'notificationDisabled' and method 'onNotificationDisabledClicked'");
    target.notificationDisabled = Utils.castView(view, R.id.settings_notification_disabled, "field 'notificationDisabled'", TextView.class);
    // Each clickable view is kept in its own field, apart from the activity's fields, so unbind
    // can still remove the listener.
    view2131230948 = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a rapid double tap
    // on an item toggles it once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationDisabledClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_notification_item_global, "field 'itemGlobalSwitch' and method 'onItemGlobalSwitchClicked'");
    target.itemGlobalSwitch = Utils.castView(view, R.id.settings_notification_item_global, "field 'itemGlobalSwitch'", ItemWithValueView.class);
    view2131230949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemGlobalSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_notification_item_out_of_range, "field 'itemOutOfRangeSwitch' and method 'onItemOutOfRangeSwitchClicked'");
    target.itemOutOfRangeSwitch = Utils.castView(view, R.id.settings_notification_item_out_of_range, "field 'itemOutOfRangeSwitch'", ItemWithValueView.class);
    view2131230951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemOutOfRangeSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_notification_item_in_range, "field 'itemInRangeSwitch' and method 'onItemInRangeSwitchClicked'");
    target.itemInRangeSwitch = Utils.castView(view, R.id.settings_notification_item_in_range, "field 'itemInRangeSwitch'", ItemWithValueView.class);
    view2131230950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemInRangeSwitchClicked();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Strings are resolved once from the source view's context at bind time; the activity uses
    // onString and offString as each item's value text.
    target.titleString = res.getString(R.string.title_notifications);
    target.onString = res.getString(R.string.settings_notifications_on);
    target.offString = res.getString(R.string.settings_notifications_off);
  }

  @Override
  public void unbind() {
    SettingsNotificationActivity target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionRange = null;
    target.notificationDisabled = null;
    target.itemGlobalSwitch = null;
    target.itemOutOfRangeSwitch = null;
    target.itemInRangeSwitch = null;

    view2131230948.setOnClickListener(null);
    view2131230948 = null;
    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131230951.setOnClickListener(null);
    view2131230951 = null;
    view2131230950.setOnClickListener(null);
    view2131230950 = null;

    // The parent's bindings are cleared last, after this class has released its own.
    super.unbind();
  }
}
