/*
 * Binds the activity's pager, empty-state container and page indicator from the window's decor
 * view, and fills the page margin field from a dimension resource. unbind clears the three view
 * fields and throws if called twice. The dimension field stays set after unbind.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GtagPageViewerActivity_ViewBinding implements Unbinder {
  private GtagPageViewerActivity target;

  @UiThread
  public GtagPageViewerActivity_ViewBinding(GtagPageViewerActivity target) {
    // The decor view is the root of the whole window, so every view placed by setContentView can
    // be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GtagPageViewerActivity_ViewBinding(GtagPageViewerActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.emptyFragmentContainer = Utils.findRequiredViewAsType(source, R.id.empty_fragment, "field 'emptyFragmentContainer'", FrameLayout.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns the resource value scaled by the display metrics, as a float.
    target.pageMarginDip = res.getDimension(R.dimen.gtagPageMarginDip);
  }

  @Override
  @CallSuper
  public void unbind() {
    GtagPageViewerActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.emptyFragmentContainer = null;
    target.pageIndicator = null;
  }
}
