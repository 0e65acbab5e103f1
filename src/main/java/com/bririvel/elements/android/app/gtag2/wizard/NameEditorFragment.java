/*
 * Wizard page where the user types a name: it shows the name prompt and an EditText, whose text
 * the package-private getEditorValue hands to the rest of the wizard package. Views are bound in
 * onCreateView and cleared in onDestroyView.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

public class NameEditorFragment extends Fragment {

    //region FIELDS
    private Unbinder unbinder;
    //endregion

    @BindView(R.id.wizard_content_message)
    TextView contentMessageTextView;

    @BindView(R.id.wizard_name_editor)
    EditText nameEditText;

    //region CONSTRUCTORS
    public static NameEditorFragment newInstance() {
        // No arguments; the typed name lives only in the EditText.
        return new NameEditorFragment();
    }

    //endregion

    //region LIFECYCLE
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_name_editor_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        contentMessageTextView.setText(ToSpannable.toSpannable(getString(R.string.addgtag_nameyourgtag)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    //endregion

    String getEditorValue() {
        // Gives null once the view is gone, since unbind sets nameEditText to null, and otherwise
        // the current text, which may be empty.
        return nameEditText == null ?
                null :
                nameEditText.getText().toString();
    }
}
