/*
 * Extends the base binding to put the WebView and the imprint title string into
 * LegalNoticeActivity. The super constructor binds the toolbar first, and unbind clears this level
 * before handing on to the base.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class LegalNoticeActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  /**
   * This level keeps its own target so that it can detect a repeated unbind by itself.
   */
  private LegalNoticeActivity target;

  @UiThread
  public LegalNoticeActivity_ViewBinding(LegalNoticeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LegalNoticeActivity_ViewBinding(LegalNoticeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.legalNotice = Utils.findRequiredViewAsType(source, R.id.content, "field 'legalNotice'", WebView.class);

    // The string resource is resolved once, at bind time, from the root view's context.
    Resources res = source.getContext().getResources();
    target.titleString = res.getString(R.string.settings_imprint);
  }

  @Override
  public void unbind() {
    LegalNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.legalNotice = null;

    // Clears the toolbar field and the back listener that the base binding set up.
    super.unbind();
  }
}
