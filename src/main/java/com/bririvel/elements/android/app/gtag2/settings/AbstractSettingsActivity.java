/*
 * Base class for settings screens: it binds a shared toolbar with a title view and a back button,
 * and the back button finishes the activity.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bririvel.elements.android.app.gtag2.R;

public abstract class AbstractSettingsActivity extends AppCompatActivity {

    @BindView(R.id.settings_toolbar_title)
    TextView toolbarTitle;

    /**
     * ButterKnife.bind looks views up in the window, so subclasses set their layout before calling
     * super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * toolbarTitle is null until onCreate has bound it, so this works only after that point.
     */
    void setToolbarTitle(CharSequence title) {
        toolbarTitle.setText(title);
    }

    @OnClick(R.id.settings_toolbar_back)
    void onToolbarBackClicked() {
        finish();
    }

}
