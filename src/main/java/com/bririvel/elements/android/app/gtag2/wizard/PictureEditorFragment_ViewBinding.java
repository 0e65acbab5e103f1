/*
 * Binds PictureEditorFragment's views: the constructor looks up the message text, camera icon,
 * picture, background, circle container and overlay by id, each required with its type, and wires
 * a debounced click on the camera icon to startCamera. unbind clears all six fields and the
 * listener; a second call throws IllegalStateException.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.gtagviewer.views.CircleOverlayPictureView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PictureEditorFragment_ViewBinding implements Unbinder {
  private PictureEditorFragment target;

  /**
   * Holds the camera view so unbind can detach its listener after the fragment's camera field is
   * cleared.
   */
  private View view2131230750;

  @UiThread
  public PictureEditorFragment_ViewBinding(final PictureEditorFragment target, View source) {
    this.target = target;

    View view;
    target.contentMessageTextView = Utils.findRequiredViewAsType(source, R.id.wizard_content_message, "field 'contentMessageTextView'", TextView.class);
    // One lookup serves both the camera field and its click handler; castView then checks it is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.add_keeper_picture_cam, "field 'camera' and method 'startCamera'");
    target.camera = Utils.castView(view, R.id.add_keeper_picture_cam, "field 'camera'", ImageView.class);
    view2131230750 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not launch the
    // camera twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startCamera();
      }
    });
    target.picture = Utils.findRequiredViewAsType(source, R.id.add_keeper_picture, "field 'picture'", CircleImageView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.add_keeper_picture_background, "field 'backgroundImage'", ImageView.class);
    target.circleContainer = Utils.findRequiredViewAsType(source, R.id.dd_keeper_view_circle_contents, "field 'circleContainer'", RelativeLayout.class);
    target.circleOverlay = Utils.findRequiredViewAsType(source, R.id.circle_overlay, "field 'circleOverlay'", CircleOverlayPictureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentMessageTextView = null;
    target.camera = null;
    target.picture = null;
    target.backgroundImage = null;
    target.circleContainer = null;
    target.circleOverlay = null;

    view2131230750.setOnClickListener(null);
    view2131230750 = null;
  }
}
