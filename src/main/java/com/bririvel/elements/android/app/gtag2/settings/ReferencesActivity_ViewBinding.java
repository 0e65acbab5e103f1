/*
 * Binding for ReferencesActivity. It builds on the base toolbar binding, puts the RecyclerView and
 * the header TextView into the activity, and resolves the screen title and app name strings from
 * the root view's resources. unbind clears the two views before the base clears its own.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class ReferencesActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  private ReferencesActivity target;

  @UiThread
  public ReferencesActivity_ViewBinding(ReferencesActivity target) {
    // Binding from the decor view needs the layout, which ReferencesActivity sets before
    // super.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferencesActivity_ViewBinding(ReferencesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.referencesList = Utils.findRequiredViewAsType(source, R.id.references_list, "field 'referencesList'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.references_title, "field 'title'", TextView.class);

    Resources res = source.getContext().getResources();
    // The strings are copied into fields; unbind leaves them set because they hold no view.
    target.titleString = res.getString(R.string.settings_references);
    target.appName = res.getString(R.string.app_name);
  }

  @Override
  public void unbind() {
    ReferencesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw at this level.
    this.target = null;

    target.referencesList = null;
    target.title = null;

    super.unbind();
  }
}
