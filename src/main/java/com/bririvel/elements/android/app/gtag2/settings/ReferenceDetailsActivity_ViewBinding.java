/*
 * Binding for ReferenceDetailsActivity. After the base binding sets up the toolbar, it puts the
 * three text views into the activity. unbind clears them and then lets the base clear the toolbar
 * and the back listener.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class ReferenceDetailsActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  /**
   * A target kept separately from the base one, so each level can detect a repeated unbind.
   */
  private ReferenceDetailsActivity target;

  @UiThread
  public ReferenceDetailsActivity_ViewBinding(ReferenceDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferenceDetailsActivity_ViewBinding(ReferenceDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field if the layout lacks the
    // id.
    target.title = Utils.findRequiredViewAsType(source, R.id.references_licences_title, "field 'title'", TextView.class);
    target.licence = Utils.findRequiredViewAsType(source, R.id.references_licences_licence, "field 'licence'", TextView.class);
    target.licenceDetails = Utils.findRequiredViewAsType(source, R.id.references_licences_licence_details, "field 'licenceDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    ReferenceDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The views are cleared before super.unbind, which undoes the toolbar part last.
    target.title = null;
    target.licence = null;
    target.licenceDetails = null;

    super.unbind();
  }
}
