/*
 * Shows one reference's title, licence and licence details. On first creation the three strings
 * come from the launching intent's extras, which ReferencesActivity fills. After re-creation they
 * come from the saved state that onSaveInstanceState writes under the same keys. The rebuilt
 * ReferenceItem then fills the toolbar title and the three text views.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ReferenceItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReferenceDetailsActivity extends AbstractSettingsActivity {

    @BindView(R.id.references_licences_title)
    TextView title;

    @BindView(R.id.references_licences_licence)
    TextView licence;

    @BindView(R.id.references_licences_licence_details)
    TextView licenceDetails;

    private ReferenceItem reference;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must exist before super.onCreate, because the base class binds the toolbar
        // from it.
        setContentView(R.layout.activity_reference_details);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // No saved state means a fresh launch, so the strings are read from the intent.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                reference = new ReferenceItem();
                reference.setTitle(extras.getString("title"));
                reference.setLicence(extras.getString("licence"));
                reference.setLicenceDetails(extras.getString("licenceDetails"));
            }
        } else {
            reference = new ReferenceItem();
            // Values stored with putString are read back through getSerializable and cast; String
            // is Serializable, so the cast holds.
            reference.setTitle((String) savedInstanceState.getSerializable("title"));
            reference.setLicence((String) savedInstanceState.getSerializable("licence"));
            reference.setLicenceDetails((String) savedInstanceState.getSerializable("licenceDetails"));
        }
        // The toolbar shows the reference title in place of a fixed screen name.
        setToolbarTitle(reference.getTitle());

        setupData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept under the keys that onCreate reads back on a re-creation.
        outState.putString("title", reference.getTitle());
        outState.putString("licence", reference.getLicence());
        outState.putString("licenceDetails", reference.getLicenceDetails());
    }

    /**
     * Runs after reference has been rebuilt, so the views always show the current item.
     */
    private void setupData() {
        title.setText(reference.getTitle());
        licence.setText(reference.getLicence());
        licenceDetails.setText(reference.getLicenceDetails());
    }

}
