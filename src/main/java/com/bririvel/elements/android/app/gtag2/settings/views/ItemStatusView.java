/*
 * A settings row that pairs a component label with a value text whose colour shows a connection
 * state. Construction inflates the layout, binds both TextViews, then applies componentText,
 * valueText and connectionState from the ItemStatusView attributes. Afterwards setValueText
 * replaces and reveals the value, and setStatus recolours it without changing its visibility.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemStatusView extends LinearLayout {

    @BindView(R.id.settings_status_item_text)
    TextView componentTextView;
    @BindView(R.id.settings_status_item_value)
    TextView valueTextView;

    public ItemStatusView(Context context) {
        this(context, null);
    }

    public ItemStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and binding come first so the setters below have non-null views to write to.
        initFromXml(context);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromXml(Context context) {
        inflate(context, R.layout.settings_status_item, this);
        ButterKnife.bind(this);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemStatusView, defStyleAttr, defStyleRes);

        final String componentText = typedArray.getString(R.styleable.ItemStatusView_componentText);
        final String valueText = typedArray.getString(R.styleable.ItemStatusView_valueText);
        // Defaults to false, which gives the value the settings_item_value_text colour.
        final boolean connectionState = typedArray.getBoolean(R.styleable.ItemStatusView_connectionState, false);

        setComponentText(componentText);
        setValueText(valueText);
        setStatus(connectionState);
        // This runs after setValueText, so an absent or empty value leaves the view GONE
        // until a later setValueText call shows it.
        if (valueText == null || valueText.equals("")) {
            valueTextView.setVisibility(GONE);
        }
        typedArray.recycle();
    }

    private void setComponentText(String componentText) {
        this.componentTextView.setText(componentText);
    }

    public void setValueText(String valueText) {
        this.valueTextView.setText(valueText);
        // Visibility is forced to VISIBLE on every call, even with null or empty text, which
        // undoes the GONE set during attribute parsing.
        this.valueTextView.setVisibility(VISIBLE);
    }

    /**
     * Only the text colour changes: active picks gtagUpdateFirmware, inactive picks
     * settings_item_value_text.
     */
    public void setStatus(boolean isActive) {
        if (isActive) {
            // From API 23 the colour is resolved against the context theme through the
            // two-argument getColor; earlier versions use the one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                valueTextView.setTextColor(this.getResources().getColor(R.color.gtagUpdateFirmware, getContext().getTheme()));
            } else {
                valueTextView.setTextColor(this.getResources().getColor(R.color.gtagUpdateFirmware));

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                valueTextView.setTextColor(this.getResources().getColor(R.color.settings_item_value_text, getContext().getTheme()));
            } else {
                valueTextView.setTextColor(this.getResources().getColor(R.color.settings_item_value_text));
            }
        }
    }

}
