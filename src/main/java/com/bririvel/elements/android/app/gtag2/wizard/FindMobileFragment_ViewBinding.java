/*
 * Binds FindMobileFragment's message text view by id, failing if it is missing or of another type;
 * unbind nulls that field, and a second call throws IllegalStateException.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class FindMobileFragment_ViewBinding implements Unbinder {
  private FindMobileFragment target;

  @UiThread
  public FindMobileFragment_ViewBinding(FindMobileFragment target, View source) {
    this.target = target;

    target.contentMessageTextView = Utils.findRequiredViewAsType(source, R.id.wizard_content_message, "field 'contentMessageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindMobileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later call stops at the check above.
    this.target = null;

    target.contentMessageTextView = null;
  }
}
