/*
 * Fills FirmwareUpdateActivity's @BindView fields from a root view and clears them in unbind. The
 * one-argument constructor takes the window's decor view as that root, and every lookup is
 * required, so a missing id or a view of the wrong type throws at bind time. No click listeners
 * are set, since the activity registers its own in onCreate.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class FirmwareUpdateActivity_ViewBinding implements Unbinder {
  private FirmwareUpdateActivity target;

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target) {
    // The decor view holds these ids only once setContentView has run, which is why onCreate binds
    // after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target, View source) {
    this.target = target;

    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", TextView.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'skipButton'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.firmware_update_description, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.firmware_update_title, "field 'title'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.percentNumber = Utils.findRequiredViewAsType(source, R.id.percent_number, "field 'percentNumber'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirmwareUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.actionButton = null;
    target.skipButton = null;
    target.description = null;
    target.title = null;
    target.progressBar = null;
    target.percentNumber = null;
    target.image = null;
  }
}
