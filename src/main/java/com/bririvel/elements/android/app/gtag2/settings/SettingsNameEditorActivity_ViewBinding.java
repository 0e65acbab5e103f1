/*
 * Binds SettingsNameEditorActivity to its layout on top of the bindings made by the parent
 * AbstractSettingsActivity_ViewBinding. It binds the name EditText, the save button (which also
 * gets a click listener calling onSaveClicked), the maximum name length integer and the title
 * string. unbind clears this class's fields and listener before handing over to the parent's
 * unbind.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class SettingsNameEditorActivity_ViewBinding extends AbstractSettingsActivity_ViewBinding {
  private SettingsNameEditorActivity target;

  private View view2131230947;

  @UiThread
  public SettingsNameEditorActivity_ViewBinding(SettingsNameEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsNameEditorActivity_ViewBinding(final SettingsNameEditorActivity target, View source) {
    // The parent binds first, so its fields are in place before the subclass fields are set.
    super(target, source);

    this.target = target;

    View view;
    target.nameEditor = Utils.findRequiredViewAsType(source, R.id.settings_name_editor_editor, "field 'nameEditor'", EditText.class);
    view = Utils.findRequiredView(source, R.id.settings_name_editor_save, "field 'saveButton' and method 'onSaveClicked'");
    // One lookup serves both the saveButton field and the click listener; castView throws if the
    // view is not an AppCompatButton.
    target.saveButton = Utils.castView(view, R.id.settings_name_editor_save, "field 'saveButton'", AppCompatButton.class);
    view2131230947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    target.gtagNameMaxLength = res.getInteger(R.integer.gtagNameMaxLength);
    target.titleString = res.getString(R.string.title_gname);
  }

  @Override
  public void unbind() {
    SettingsNameEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditor = null;
    target.saveButton = null;

    view2131230947.setOnClickListener(null);
    view2131230947 = null;

    super.unbind();
  }
}
