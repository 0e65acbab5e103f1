/*
 * Connects an ItemStatusBadge to its label TextView and status ImageView by resource id, and later
 * detaches them again. The constructor fills the target's fields from the source hierarchy. unbind
 * nulls them and can run only once per instance.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemStatusBadge_ViewBinding implements Unbinder {
  private ItemStatusBadge target;

  @UiThread
  public ItemStatusBadge_ViewBinding(ItemStatusBadge target) {
    // The badge itself serves as the hierarchy in which the child views are looked up.
    this(target, target);
  }

  @UiThread
  public ItemStatusBadge_ViewBinding(ItemStatusBadge target, View source) {
    this.target = target;

    target.componentTextView = Utils.findRequiredViewAsType(source, R.id.settings_status_item_text, "field 'componentTextView'", TextView.class);
    target.valueImageView = Utils.findRequiredViewAsType(source, R.id.settings_status_item_value, "field 'valueImageView'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ItemStatusBadge target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.componentTextView = null;
    target.valueImageView = null;
  }
}
