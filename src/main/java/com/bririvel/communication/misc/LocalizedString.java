/*
 * Holds one text in nine languages, filled by Gson from JSON keyed by language code, and returns
 * the variant for a requested code.
 */
package com.bririvel.communication.misc;

import com.google.gson.annotations.SerializedName;

public class LocalizedString {

    @SerializedName("cs")
    private String cs;

    @SerializedName("de")
    private String de;

    @SerializedName("en")
    private String en;

    @SerializedName("fi")
    private String fi;

    @SerializedName("fr")
    private String fr;

    @SerializedName("it")
    private String it;

    @SerializedName("nb")
    private String nb;

    @SerializedName("nl")
    private String nl;

    @SerializedName("sv")
    private String sv;

    public LocalizedString() {
    }

    /**
     * Starts from English, so an unlisted code such as es falls back to en. A listed code whose
     * key was absent from the JSON returns null rather than English. A null lang throws
     * NullPointerException from the string switch.
     */
    public String getLocalizedString(final String lang) {
        String val = en;

        switch (lang) {
            case "fr":
                val = fr;
                break;
            case "de":
                val = de;
                break;
            case "en":
                val = en;
                break;
            case "it":
                val = it;
                break;
            case "nl":
                val = nl;
                break;
            case "sv":
                val = sv;
                break;
            case "cs":
                val = cs;
                break;
            case "nb":
                val = nb;
                break;
            case "fi":
                val = fi;
                break;
        }
        return val;
    }
}
