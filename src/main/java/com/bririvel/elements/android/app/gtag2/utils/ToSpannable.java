package com.bririvel.elements.android.app.gtag2.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class ToSpannable {

    private ToSpannable() {
    }

    /**
     * Turns a string with simple HTML markup (for example {@code <b>} or {@code <i>}) into styled
     * text. Resources.getString drops styling, so the texts carry their markup as plain tags.
     * Line breaks are kept: each "\n" becomes a {@code <br>} before parsing, because HTML would
     * otherwise fold it into a space.
     */
    @SuppressWarnings("deprecation")
    public static Spanned toSpannable(String text) {
        String html = text.replace("\n", "<br>");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
