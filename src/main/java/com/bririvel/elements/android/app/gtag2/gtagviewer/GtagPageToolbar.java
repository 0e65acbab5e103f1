/*
 * Toolbar that keeps its title in its own TextView and forwards taps on a settings button to an
 * optional callback. Child views are bound in onFinishInflate, so setTitle, getTitle, showTitle
 * and hideTitle need inflation to have finished before they are called.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.utils.Fader;

/**
 * Allows managing toolbar title, action image and fade in/out of title with animations.
 */
public class GtagPageToolbar extends Toolbar {

    /**
     * Kept to read the animation duration resource when fading the title.
     */
    private final Context context;

    @BindView(R.id.toolbar_title)
    TextView titleTextView;

    @BindView(R.id.toolbar_settings_image_view)
    ImageButton settingsImageView;

    private GtagToolbarCallbacks gtagToolbarCallbacks;

    public GtagPageToolbar(Context context) {
        super(context);
        this.context=context;
    }

    public GtagPageToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public GtagPageToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here and not in a constructor, because the child views exist only once
        // inflation completes.
        ButterKnife.bind(this);

        // The callback is read at click time, so it can be set or replaced after inflation; with
        // none set, the click does nothing.
        settingsImageView.setOnClickListener(view -> {
            if (gtagToolbarCallbacks != null) {
                gtagToolbarCallbacks.onToolbarSettingsClicked();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends the text to the custom TextView instead of the base title handling; getTitle reads
        // it back from the same view.
        titleTextView.setText(title);
    }

    /**
     * Shows title. No checks for visibility made.
     * @param animated animate alpha (fade in) ?
     */
    void showTitle(boolean animated) {
        if (!animated) {
            titleTextView.setVisibility(VISIBLE);
        } else {
            Fader.fadeIn(titleTextView, context.getResources().getInteger(R.integer.animationDuration));
        }
    }

    /**
     * Hides title. No checks for visibility made.
     * @param animated animate alpha (fade out) ?
     */
    void hideTitle(boolean animated) {
        if (!animated) {
            // INVISIBLE rather than GONE keeps the title's space in the layout, so hiding it does
            // not shift the other toolbar items.
            titleTextView.setVisibility(INVISIBLE);
        } else {
            Fader.fadeOut(titleTextView, context.getResources().getInteger(R.integer.animationDuration));
        }
    }

    @Override
    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public interface GtagToolbarCallbacks {
        /** Called when settings button in toolbar is clicked */
        void onToolbarSettingsClicked();
    }

    /**
     * Passing null turns off forwarding of settings clicks.
     */
    public void setGtagToolbarCallbacks(GtagToolbarCallbacks gtagToolbarCallbacks) {
        this.gtagToolbarCallbacks = gtagToolbarCallbacks;
    }
}
