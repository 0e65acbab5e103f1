/*
 * Wires a page fragment's view fields and click handlers to views found under a root view, and
 * undoes that wiring on unbind. The constructor looks up each required view by id and casts it to
 * the field's type. Where a view has a handler, it attaches a click listener that calls the
 * matching method on the fragment. It then loads two drawables and two integer opacities from the
 * view's resources. Views with a listener are also kept in this object's own fields, so unbind can
 * detach the listeners after clearing the fragment's view fields.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GtagPageFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here marks the bindings as already
   * released.
   */
  private GtagPageFragment target;

  /**
   * Holds the add button view only so unbind can remove its click listener, since the fragment has
   * no field for it.
   */
  private View view7f080062;

  private View view7f080078;

  private View view7f08006c;

  private View view7f080068;

  /**
   * Holds the navigate button view only so unbind can remove its listener; like the add button, it
   * has no field on the fragment.
   */
  private View view7f080071;

  @UiThread
  public GtagPageFragment_ViewBinding(final GtagPageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception quoting the description if the id is missing
    // or the view has another type, so a layout mismatch shows up at bind time rather than as a
    // later null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.gtag_view_toolbar, "field 'toolbar'", GtagPageToolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.gtag_keeper_name, "field 'titleTextView'", TextView.class);
    // The view is looked up once and serves both the field and the click listener, which is why
    // the description names both.
    view = Utils.findRequiredView(source, R.id.gtag_view_find_button, "field 'findGtagButton' and method 'onFindGtagButtonClicked'");
    target.findGtagButton = Utils.castView(view, R.id.gtag_view_find_button, "field 'findGtagButton'", ImageButton.class);
    view7f08006c = view;
    // The debouncing listener drops clicks that arrive while an earlier one is still pending, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindGtagButtonClicked();
      }
    });
    target.badger = Utils.findRequiredViewAsType(source, R.id.toolbar_settings_image_view_badger, "field 'badger'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.gtag_view_update_firmware, "field 'updateButton' and method 'onFirmwareUpdateClicked'");
    target.updateButton = Utils.castView(view, R.id.gtag_view_update_firmware, "field 'updateButton'", TextView.class);
    view7f080078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirmwareUpdateClicked();
      }
    });
    target.circleContents = Utils.findRequiredViewAsType(source, R.id.gtag_view_circle_contents, "field 'circleContents'", RelativeLayout.class);
    target.gtagPicture = Utils.findRequiredViewAsType(source, R.id.gtag_view_circle_picture, "field 'gtagPicture'", CircleImageView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.settings_picture_background, "field 'backgroundImage'", ImageView.class);
    target.circleOverlayView = Utils.findRequiredViewAsType(source, R.id.circle_overlay, "field 'circleOverlayView'", RelativeLayout.class);
    target.informLayout = Utils.findRequiredViewAsType(source, R.id.gtag_view_location_inform, "field 'informLayout'", LinearLayout.class);
    target.locationAddress = Utils.findRequiredViewAsType(source, R.id.gtag_view_location_address, "field 'locationAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gtag_view_circle_measure_map, "field 'distanceCircleView' and method 'mapCircleClicked'");
    target.distanceCircleView = Utils.castView(view, R.id.gtag_view_circle_measure_map, "field 'distanceCircleView'", MeasureCircleView.class);
    view7f080068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapCircleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gtag_view_add_button, "method 'onAddGtagButtonClicked'");
    view7f080062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGtagButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gtag_view_navigate, "method 'onClickNavigateButton'");
    view7f080071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNavigateButton();
      }
    });

    // Resources come from the root view's context, so they follow the configuration that view was
    // inflated with.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.drawableFindStart = ContextCompat.getDrawable(context, R.drawable.and_keeper_tag_find_start);
    target.drawableFindStop = ContextCompat.getDrawable(context, R.drawable.and_keeper_find_stop);
    // Both opacity values are read as plain integers from resources; how they are applied is left
    // to the fragment.
    target.findButtonDisabledStateOpacity = res.getInteger(R.integer.findButtonDisabledStateOpacity);
    target.findButtonEnabledStateOpacity = res.getInteger(R.integer.findButtonEnabledStateOpacity);
  }

  @Override
  @CallSuper
  public void unbind() {
    GtagPageFragment target = this.target;
    // Stops a second unbind, which would otherwise act on a target that has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleTextView = null;
    target.findGtagButton = null;
    target.badger = null;
    target.updateButton = null;
    target.circleContents = null;
    target.gtagPicture = null;
    target.backgroundImage = null;
    target.circleOverlayView = null;
    target.informLayout = null;
    target.locationAddress = null;
    target.distanceCircleView = null;

    // Listeners are removed before the view references are dropped, so the views no longer reach
    // the fragment through the anonymous listeners.
    view7f08006c.setOnClickListener(null);
    view7f08006c = null;
    view7f080078.setOnClickListener(null);
    view7f080078 = null;
    view7f080068.setOnClickListener(null);
    view7f080068 = null;
    view7f080062.setOnClickListener(null);
    view7f080062 = null;
    view7f080071.setOnClickListener(null);
    view7f080071 = null;
  }
}
