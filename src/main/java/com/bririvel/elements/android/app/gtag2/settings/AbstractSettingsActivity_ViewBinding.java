/*
 * ButterKnife binding for AbstractSettingsActivity. It finds the toolbar title and back views
 * under the given root, puts the title view into the activity and routes back clicks to
 * onToolbarBackClicked. unbind undoes both steps and may run only once.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class AbstractSettingsActivity_ViewBinding implements Unbinder {
  private AbstractSettingsActivity target;

  /**
   * The back view is kept so that unbind can remove its click listener.
   */
  private View view7f0800f9;

  @UiThread
  public AbstractSettingsActivity_ViewBinding(AbstractSettingsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractSettingsActivity_ViewBinding(final AbstractSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.settings_toolbar_back, "method 'onToolbarBackClicked'");
    view7f0800f9 = view;
    // The debouncing listener ignores repeated clicks that come in quick succession, so a fast
    // double tap calls finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractSettingsActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;

    view7f0800f9.setOnClickListener(null);
    view7f0800f9 = null;
  }
}
