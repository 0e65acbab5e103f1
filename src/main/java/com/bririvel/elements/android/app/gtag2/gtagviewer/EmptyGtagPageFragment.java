/*
 * Shows the tag page layout in an empty state: the circle contents and find button are hidden, and
 * a no-tags message and line are shown in their place. Views are bound with ButterKnife in
 * onCreateView and unbound in onDestroyView, and the add button and the toolbar's settings action
 * each start another activity.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.SettingsActivity;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;
import com.bririvel.elements.android.app.gtag2.wizard.ScanningActivity;

/**
 * Implements the toolbar callbacks so the shared page toolbar can send its settings tap here; the
 * fragment registers itself in onCreateView.
 */
public class EmptyGtagPageFragment extends Fragment implements GtagPageToolbar.GtagToolbarCallbacks {
    static EmptyGtagPageFragment newInstance() {
        return new EmptyGtagPageFragment();
    }

    @BindView(R.id.gtag_view_toolbar)
    GtagPageToolbar toolbar;

    @BindView(R.id.gtag_view_circle_contents)
    View circleContents;

    @BindView(R.id.gtag_view_find_button)
    ImageButton findGtagButton;

    @BindView(R.id.gtag_view_no_gtag_text)
    TextView noGtagText;

    @BindView(R.id.gtag_view_no_gtag_line)
    LinearLayout noGtagLine;

    private Unbinder viewUnbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // framework attaches the returned view itself.
        View result = inflater.inflate(R.layout.gtag_page_fragment, null);

        // The Unbinder is kept for onDestroyView, and every toolbar and visibility call below
        // needs the fields this binding fills.
        viewUnbinder = ButterKnife.bind(this, result);
        toolbar.setGtagToolbarCallbacks(this);
        toolbar.setTitle("");
        circleContents.setVisibility(View.GONE);
        findGtagButton.setVisibility(View.GONE);
        noGtagText.setVisibility(View.VISIBLE);
        noGtagLine.setVisibility(View.VISIBLE);
        noGtagText.setText(ToSpannable.toSpannable(getString(R.string.dashboard_nogtags)));
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewUnbinder.unbind();
    }

    @OnClick(R.id.gtag_view_add_button)
    void onAddGtagButtonClicked() {
        Intent myIntent = new Intent(getContext(), ScanningActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onToolbarSettingsClicked() {
        Intent myIntent = new Intent(getContext(), SettingsActivity.class);
        startActivity(myIntent);
    }
}
