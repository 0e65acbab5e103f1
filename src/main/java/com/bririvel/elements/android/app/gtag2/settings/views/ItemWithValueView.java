/*
 * A settings row with a key label, a value text and a switch whose visibility is configurable.
 * Construction inflates the layout, binds the three children and applies the ItemWithValueView
 * attributes: each text appearance goes before its text, then the switch visibility is picked from
 * a small table. Callers can then update the value, read or set the switch, and register a
 * listener that reports this row instead of the raw switch. They can also enable or disable the
 * whole row, which switches the label colours to match.
 */
package com.bririvel.elements.android.app.gtag2.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bririvel.elements.android.app.gtag2.R;

public class ItemWithValueView extends RelativeLayout {

    /**
     * Callers react to the switch while receiving the row itself, so one listener can tell several
     * rows apart.
     */
    public interface OnSwitchCheckedChangeListener {

        void onCheckedChanged(ItemWithValueView buttonView, boolean isChecked);

    }

    /**
     * Maps the switchVisibility attribute index to a View constant: 0 is VISIBLE, 1 is INVISIBLE,
     * 2 is GONE. Any other index throws ArrayIndexOutOfBoundsException during construction.
     */
    private static final int[] VISIBILITY_FLAGS = new int[]{
            View.VISIBLE,
            View.INVISIBLE,
            View.GONE,
    };

    @BindView(R.id.settings_list_item_text)
    TextView textView;
    @BindView(R.id.settings_list_item_value_text)
    TextView valueTextView;
    @BindView(R.id.settings_list_item_switch)
    SwitchCompat switchView;

    public ItemWithValueView(Context context) {
        this(context, null);
    }

    public ItemWithValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemWithValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromXml(context);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromXml(Context context) {
        inflate(context, R.layout.settings_item_with_value, this);
        ButterKnife.bind(this);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemWithValueView, defStyleAttr, defStyleRes);

        final String keyText = typedArray.getString(R.styleable.ItemWithValueView_keyText);
        // -1 marks an absent appearance, and the checks below skip applying it.
        final int keyTextAppearanceId = typedArray.getResourceId(R.styleable.ItemWithValueView_keyTextAppearance, -1);
        // With no attribute the index is 0, so the switch is visible by default.
        final int switchVisibilityFlagIndex = typedArray.getInt(R.styleable.ItemWithValueView_switchVisibility, 0);
        final String valueText = typedArray.getString(R.styleable.ItemWithValueView_valueText);
        final int valueTextAppearanceId = typedArray.getResourceId(R.styleable.ItemWithValueView_valueTextAppearance, -1);
        final int switchVisibilityFlag = VISIBILITY_FLAGS[switchVisibilityFlagIndex];
        // Every value is read into locals before recycling, since the TypedArray must not be used
        // after recycle.
        typedArray.recycle();

        if (keyTextAppearanceId != -1) {
            setKeyTextAppearance(keyTextAppearanceId);
        }
        setKeyText(keyText);

        if (valueTextAppearanceId != -1) {
            setValueTextAppearance(valueTextAppearanceId);
        }
        setValueText(valueText);

        setSwitchVisibility(switchVisibilityFlag);
    }

    private void setKeyText(CharSequence keyText) {
        this.textView.setText(keyText);
    }

    private void setKeyTextAppearance(int textAppearanceId) {
        this.textView.setTextAppearance(getContext(), textAppearanceId);
    }

    public void setValueText(CharSequence valueText) {
        this.valueTextView.setText(valueText);
    }

    private void setValueTextAppearance(int textAppearanceId) {
        this.valueTextView.setTextAppearance(getContext(), textAppearanceId);
    }

    private void setSwitchVisibility(int switchVisibilityFlag) {
        this.switchView.setVisibility(switchVisibilityFlag);
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public void setOnSwitchCheckedChangeListener(final OnSwitchCheckedChangeListener listener) {
        // A null listener detaches any handler from the switch instead of wrapping null.
        if (listener == null) {
            switchView.setOnCheckedChangeListener(null);
            return;
        }

        // The lambda ignores the SwitchCompat argument and passes this row, with the new checked
        // state, to the listener.
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> listener.onCheckedChanged(ItemWithValueView.this, isChecked));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each direct child gets the new enabled state. The key and value colours are then set
        // from the enabled or disabled colour resources, read as strings and parsed by
        // Color.parseColor.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
            if (enabled) {
                textView.setTextColor(Color.parseColor(getResources().getString(R.color.settingsNotificationEnabledText)));
                valueTextView.setTextColor(Color.parseColor(getResources().getString(R.color.settingsNotificationEnabledValue)));
            } else {
                textView.setTextColor(Color.parseColor(getResources().getString(R.color.settingsNotificationDisabledText)));
                valueTextView.setTextColor(Color.parseColor(getResources().getString(R.color.settingsNotificationDisabledValue)));
            }
        }
        // The superclass call updates this layout's own enabled state after its children.
        super.setEnabled(enabled);
    }
}
