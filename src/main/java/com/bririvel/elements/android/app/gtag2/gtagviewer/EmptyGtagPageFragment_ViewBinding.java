/*
 * Looks up each @BindView field of EmptyGtagPageFragment in the given root view and wires the add
 * button's click to onAddGtagButtonClicked; unbind undoes both. Every lookup is required, so a
 * missing id or a view of the wrong type throws during construction rather than leaving a null
 * field.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class EmptyGtagPageFragment_ViewBinding implements Unbinder {
  private EmptyGtagPageFragment target;

  private View addButton;

  @UiThread
  public EmptyGtagPageFragment_ViewBinding(final EmptyGtagPageFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.gtag_view_toolbar, "field 'toolbar'", GtagPageToolbar.class);
    target.circleContents = Utils.findRequiredView(source, R.id.gtag_view_circle_contents, "field 'circleContents'");
    target.findGtagButton = Utils.findRequiredViewAsType(source, R.id.gtag_view_find_button, "field 'findGtagButton'", ImageButton.class);
    target.noGtagText = Utils.findRequiredViewAsType(source, R.id.gtag_view_no_gtag_text, "field 'noGtagText'", TextView.class);
    target.noGtagLine = Utils.findRequiredViewAsType(source, R.id.gtag_view_no_gtag_line, "field 'noGtagLine'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.gtag_view_add_button, "method 'onAddGtagButtonClicked'");
    // Kept only so unbind can detach the listener, since the fragment has no field for the add
    // button.
    addButton = view;
    // The debouncing listener ignores a repeat click that arrives before the first has been
    // handled, so a double tap opens one scanning screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGtagButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyGtagPageFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.circleContents = null;
    target.findGtagButton = null;
    target.noGtagText = null;
    target.noGtagLine = null;

    addButton.setOnClickListener(null);
    addButton = null;
  }
}
