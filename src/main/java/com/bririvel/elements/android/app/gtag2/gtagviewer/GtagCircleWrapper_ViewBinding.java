/*
 * Connects a GtagCircleWrapper to its layout: the constructor looks up five views by id, checks
 * their types and assigns them to the wrapper's fields. It also reads the two range label strings
 * from the source view's resources. unbind clears the view fields and the target reference, so the
 * wrapper can no longer reach the views.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public final class GtagCircleWrapper_ViewBinding implements Unbinder {
  private GtagCircleWrapper target;

  @UiThread
  public GtagCircleWrapper_ViewBinding(GtagCircleWrapper target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has another type.
    target.distanceCircleView = Utils.findRequiredViewAsType(source, R.id.gtag_view_circle_measure, "field 'distanceCircleView'", MeasureCircleView.class);
    target.rangeStatusTextView = Utils.findRequiredViewAsType(source, R.id.gtag_view_range_status, "field 'rangeStatusTextView'", TextView.class);
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.gtag_view_distance, "field 'distanceTextView'", TextView.class);
    target.keeperName = Utils.findRequiredViewAsType(source, R.id.gtag_keeper_name, "field 'keeperName'", TextView.class);
    target.distanceSymbolTextView = Utils.findRequiredViewAsType(source, R.id.gtag_view_distance_symbol, "field 'distanceSymbolTextView'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // The strings are resolved once at bind time, so they do not follow later resource changes.
    target.outOfRangeString = res.getString(R.string.gtag_outofrange);
    target.inRangeString = res.getString(R.string.gtag_inrange);
  }

  @Override
  public void unbind() {
    GtagCircleWrapper target = this.target;
    // A second unbind throws, which is why the wrapper nulls its own unbinder after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views are cleared; the two strings stay assigned on the wrapper.
    target.distanceCircleView = null;
    target.rangeStatusTextView = null;
    target.distanceTextView = null;
    target.keeperName = null;
    target.distanceSymbolTextView = null;
  }
}
