/*
 * A settings row that shows a component label and an image that is visible only while a status is
 * active. Construction inflates the layout into this view, binds the two child fields by id, then
 * reads componentText and connectionState from the attributes shared with ItemStatusView.
 * Afterwards setStatus can toggle the image.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemStatusBadge extends LinearLayout {

    /**
     * ButterKnife.bind in initFromXml fills these fields, so they stay null until the layout has
     * been inflated and bound.
     */
    @BindView(R.id.settings_status_item_text)
    TextView componentTextView;
    @BindView(R.id.settings_status_item_value)
    ImageView valueImageView;

    public ItemStatusBadge(Context context) {
        this(context, null);
    }

    public ItemStatusBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemStatusBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating and binding must come before attribute parsing, because setComponentText and
        // setStatus write to the bound child views.
        initFromXml(context);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromXml(Context context) {
        inflate(context, R.layout.settings_status_badge, this);
        ButterKnife.bind(this);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemStatusView, defStyleAttr, defStyleRes);

        final String componentText = typedArray.getString(R.styleable.ItemStatusView_componentText);
        // When the attribute is absent the default false leaves the image GONE.
        final boolean isActive = typedArray.getBoolean(R.styleable.ItemStatusView_connectionState, false);

        setComponentText(componentText);
        setStatus(isActive);

        typedArray.recycle();
    }

    private void setComponentText(String componentText) {
        this.componentTextView.setText(componentText);
    }

    public void setStatus(boolean active) {
        if (active) {
            valueImageView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden image takes no space in the row.
            valueImageView.setVisibility(GONE);
        }
    }

}
