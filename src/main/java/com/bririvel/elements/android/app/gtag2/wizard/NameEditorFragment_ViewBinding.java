/*
 * Binds NameEditorFragment's prompt text view and name EditText by id, each required to exist with
 * its stated type. unbind clears both, after which getEditorValue returns null; calling it twice
 * throws IllegalStateException.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bririvel.elements.android.app.gtag2.R;

public class NameEditorFragment_ViewBinding implements Unbinder {
  private NameEditorFragment target;

  @UiThread
  public NameEditorFragment_ViewBinding(NameEditorFragment target, View source) {
    this.target = target;

    target.contentMessageTextView = Utils.findRequiredViewAsType(source, R.id.wizard_content_message, "field 'contentMessageTextView'", TextView.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.wizard_name_editor, "field 'nameEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NameEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what makes a repeat call fail at the check.
    this.target = null;

    target.contentMessageTextView = null;
    target.nameEditText = null;
  }
}
