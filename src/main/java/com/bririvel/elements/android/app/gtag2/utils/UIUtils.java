package com.bririvel.elements.android.app.gtag2.utils;

import android.content.Context;
import android.util.TypedValue;

public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Converts a size in density-independent pixels to whole screen pixels for the given
     * context's display. The result is rounded to the nearest pixel, so 10 dip at density 1.5
     * gives 15.
     */
    public static int convertDip2Pixels(Context context, float dip) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
        return Math.round(pixels);
    }
}
