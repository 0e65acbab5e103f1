/*
 * Connects a SettingsGtagHWActivity to its inflated layout. The constructor looks up the toolbar
 * title and two ItemWithValueView rows by id and stores them in the activity's fields. It also
 * routes clicks on the toolbar back button to onToolbarBackClicked and reads the title string from
 * resources. unbind reverses this once, clearing the fields and the listener. It implements
 * Unbinder directly, so there is no parent binding to chain to.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ItemWithValueView;

public class SettingsGtagHWActivity_ViewBinding implements Unbinder {
  private SettingsGtagHWActivity target;

  private View view2131230969;

  @UiThread
  public SettingsGtagHWActivity_ViewBinding(SettingsGtagHWActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have its
    // content view set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsGtagHWActivity_ViewBinding(final SettingsGtagHWActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.firmwareVersionView = Utils.findRequiredViewAsType(source, R.id.item_firmware_version, "field 'firmwareVersionView'", ItemWithValueView.class);
    target.productionDateView = Utils.findRequiredViewAsType(source, R.id.item_production_date, "field 'productionDateView'", ItemWithValueView.class);
    // The back button has no field in the activity; view2131230969 keeps the reference so that
    // unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.settings_toolbar_back, "method 'onToolbarBackClicked'");
    view2131230969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarBackClicked();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    target.titleString = res.getString(R.string.settings_keeperinfo);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsGtagHWActivity target = this.target;
    // A second unbind throws instead of doing nothing, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.firmwareVersionView = null;
    target.productionDateView = null;

    view2131230969.setOnClickListener(null);
    view2131230969 = null;
  }
}
