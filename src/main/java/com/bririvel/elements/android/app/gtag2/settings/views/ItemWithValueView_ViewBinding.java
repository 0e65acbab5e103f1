/*
 * Connects an ItemWithValueView to its key TextView, value TextView and SwitchCompat by resource
 * id, and later detaches them. The constructor assigns all three fields from the source hierarchy.
 * unbind nulls them and can succeed only once.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemWithValueView_ViewBinding implements Unbinder {
  private ItemWithValueView target;

  @UiThread
  public ItemWithValueView_ViewBinding(ItemWithValueView target) {
    // With one argument, the row is both the target and the hierarchy searched for its children.
    this(target, target);
  }

  @UiThread
  public ItemWithValueView_ViewBinding(ItemWithValueView target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.settings_list_item_text, "field 'textView'", TextView.class);
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.settings_list_item_value_text, "field 'valueTextView'", TextView.class);
    target.switchView = Utils.findRequiredViewAsType(source, R.id.settings_list_item_switch, "field 'switchView'", SwitchCompat.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ItemWithValueView target = this.target;
    // A repeated unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.valueTextView = null;
    target.switchView = null;
  }
}
