/*
 * Wizard page with no state of its own that shows the find-mobile walkthrough text. onCreateView
 * inflates the layout and binds the message view, onViewCreated fills it with the string passed
 * through ToSpannable, and onDestroyView unbinds so the reference goes with the view.
 */
package com.bririvel.elements.android.app.gtag2.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

public class FindMobileFragment extends Fragment {

    //region FIELDS
    private Unbinder unbinder;
    //endregion

    @BindView(R.id.wizard_content_message)
    TextView contentMessageTextView;

    //region CONSTRUCTORS
    public static FindMobileFragment newInstance() {
        // Takes no arguments, so nothing needs restoring when the page is recreated.
        return new FindMobileFragment();
    }

    //endregion

    //region LIFECYCLE
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_find_mobile_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentMessageTextView.setText(ToSpannable.toSpannable(getString(R.string.walkthrough_find_mobile)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder was set in onCreateView, which runs before onDestroyView for the same view.
        unbinder.unbind();
    }
    //endregion
}
