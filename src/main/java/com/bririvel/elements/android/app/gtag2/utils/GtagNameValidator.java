package com.bririvel.elements.android.app.gtag2.utils;

import android.content.Context;

import com.bririvel.elements.android.app.gtag2.R;

/**
 * Decides whether a text may be used as a gtag name.
 */
public final class GtagNameValidator {

    private GtagNameValidator() {
    }

    /**
     * @param context context to read the maximum length from
     * @param name    candidate name; null counts as missing
     * @return true when the name is not blank and has at most gtagNameMaxLength characters.
     */
    public static boolean valid(Context context, String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        int maxLength = context.getResources().getInteger(R.integer.gtagNameMaxLength);
        return name.length() <= maxLength;
    }
}
