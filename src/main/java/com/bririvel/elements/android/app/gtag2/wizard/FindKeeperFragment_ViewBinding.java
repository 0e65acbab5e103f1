/*
 * Binds FindKeeperFragment's views: the constructor looks up the message text view and wires a
 * debounced click on the image view to onIconClicked. It keeps that view so unbind can detach the
 * listener. unbind clears the field and listener once; a second call throws IllegalStateException.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class FindKeeperFragment_ViewBinding implements Unbinder {
  private FindKeeperFragment target;

  /**
   * Held only so unbind can remove the click listener from the same view.
   */
  private View view2131231085;

  @UiThread
  public FindKeeperFragment_ViewBinding(final FindKeeperFragment target, View source) {
    this.target = target;

    View view;
    target.contentMessageTextView = Utils.findRequiredViewAsType(source, R.id.wizard_content_message, "field 'contentMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wizard_content_image, "method 'onIconClicked'");
    view2131231085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIconClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindKeeperFragment target = this.target;
    // target doubles as the bound flag: null means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentMessageTextView = null;

    view2131231085.setOnClickListener(null);
    view2131231085 = null;
  }
}
