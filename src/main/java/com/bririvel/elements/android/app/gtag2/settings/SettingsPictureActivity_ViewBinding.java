/*
 * Binds SettingsPictureActivity after the parent AbstractSettingsActivity_ViewBinding has made its
 * own bindings. The round picture, the background image and the main layout go into the activity's
 * fields. The make-photo, gallery and remove buttons get click listeners calling the matching
 * activity methods, and the title string is read from resources. unbind nulls the fields, detaches
 * the three listeners and then calls the parent's unbind.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsPictureActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  private SettingsPictureActivity target;

  private View view2131230957;

  private View view2131230955;

  private View view2131230958;

  @UiThread
  public SettingsPictureActivity_ViewBinding(SettingsPictureActivity target) {
    // Uses the decor view as root, so setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsPictureActivity_ViewBinding(final SettingsPictureActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.picture = Utils.findRequiredViewAsType(source, R.id.settings_picture, "field 'picture'", CircleImageView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.settings_picture_background, "field 'backgroundImage'", ImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.settings_picture_main, "field 'mainLayout'", RelativeLayout.class);
    // The three buttons have no fields in the activity; view2131230957, view2131230955 and
    // view2131230958 hold them only so unbind can take their listeners off.
    view = Utils.findRequiredView(source, R.id.settings_picture_makephoto, "method 'onMakePhotoClick'");
    view2131230957 = view;
    // Debouncing drops a rapid second tap, so one press calls onMakePhotoClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMakePhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_picture_galery, "method 'onGalleryPictureClick'");
    view2131230955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryPictureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_picture_remove, "method 'onRemoveClick'");
    view2131230958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    target.titleString = res.getString(R.string.settings_image);
  }

  @Override
  public void unbind() {
    SettingsPictureActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picture = null;
    target.backgroundImage = null;
    target.mainLayout = null;

    view2131230957.setOnClickListener(null);
    view2131230957 = null;
    view2131230955.setOnClickListener(null);
    view2131230955 = null;
    view2131230958.setOnClickListener(null);
    view2131230958 = null;

    // Parent bindings are cleared after this class's own.
    super.unbind();
  }
}
