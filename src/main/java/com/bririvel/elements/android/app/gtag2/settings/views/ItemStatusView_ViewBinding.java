/*
 * Connects an ItemStatusView to its label and value TextViews by resource id, and later detaches
 * them. The constructor assigns both fields from the source hierarchy, and unbind clears them
 * once.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemStatusView_ViewBinding implements Unbinder {
  private ItemStatusView target;

  @UiThread
  public ItemStatusView_ViewBinding(ItemStatusView target) {
    // Looks the child views up inside the view itself.
    this(target, target);
  }

  @UiThread
  public ItemStatusView_ViewBinding(ItemStatusView target, View source) {
    this.target = target;

    target.componentTextView = Utils.findRequiredViewAsType(source, R.id.settings_status_item_text, "field 'componentTextView'", TextView.class);
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.settings_status_item_value, "field 'valueTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ItemStatusView target = this.target;
    // Calling unbind again after the target has been cleared throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.componentTextView = null;
    target.valueTextView = null;
  }
}
