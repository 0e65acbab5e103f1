/*
 * Binds the toolbar's title text and settings button fields from a root view, and clears them on
 * unbind; a second unbind throws.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class GtagPageToolbar_ViewBinding implements Unbinder {
  private GtagPageToolbar target;

  @UiThread
  public GtagPageToolbar_ViewBinding(GtagPageToolbar target) {
    // The toolbar itself serves as the root, since the bound views are its own children.
    this(target, target);
  }

  @UiThread
  public GtagPageToolbar_ViewBinding(GtagPageToolbar target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'titleTextView'", TextView.class);
    target.settingsImageView = Utils.findRequiredViewAsType(source, R.id.toolbar_settings_image_view, "field 'settingsImageView'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GtagPageToolbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.settingsImageView = null;
  }
}
