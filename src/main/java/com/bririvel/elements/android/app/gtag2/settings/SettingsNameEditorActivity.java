/*
 * Lets the user rename one Gtag. The tag arrives as a Parcelable under EXTRAS_GTAG, and its
 * current name fills an EditText. Every edit re-runs GtagNameValidator, which enables or disables
 * the save button. Saving copies the tag through its builder with the new name, hands it to the
 * application's GtagApiFacade and closes the screen.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.GtagApplication;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.bleengine.Gtag;
import com.bririvel.elements.android.app.gtag2.utils.GtagNameValidator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsNameEditorActivity extends AbstractSettingsActivity {

    public final static String EXTRAS_GTAG = "EXTRAS_GTAG";

    @BindView(R.id.settings_name_editor_editor) EditText nameEditor;
    @BindView(R.id.settings_name_editor_save) AppCompatButton saveButton;
    @BindInt(R.integer.gtagNameMaxLength) int gtagNameMaxLength;
    @BindString(R.string.title_gname) String titleString;

    private Gtag gtag;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        gtag = getIntent().getParcelableExtra(EXTRAS_GTAG);

        setContentView(R.layout.settings_name_editor_activity);
        super.onCreate(savedInstanceState);

        // Binding must follow setContentView, since the views are looked up in the window's decor
        // view.
        ButterKnife.bind(this);

        setToolbarTitle(titleString);

        // The watcher is attached before setText below. Filling in the current name therefore
        // triggers afterTextChanged once, which sets the save button's initial enabled state from
        // the existing name.
        nameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        });

        nameEditor.setText(gtag.name());
        // Places the cursor after the last character of the prefilled name.
        nameEditor.setSelection(nameEditor.getEditableText().length());
    }

    @OnClick(R.id.settings_name_editor_save)
    void onSaveClicked() {
        String gtagName = getGtagNameFromEditor();
        // The Gtag held by this screen is not changed here; a new instance carrying the edited
        // name is built from it and sent to putGtag.
        Gtag newGtag = gtag.createBuilder().withName(gtagName).build();

        GtagApplication.getGtagApiFacade().putGtag(newGtag);

        finish();
    }

    private String getGtagNameFromEditor() {
        return nameEditor.getEditableText().toString();
    }

    private boolean validateGtagName(String name) {
        return GtagNameValidator.valid(this, name);
    }

    private void updateSaveButtonState() {
        saveButton.setEnabled(validateGtagName(getGtagNameFromEditor()));
    }

}
