/*
 * Gson target for a captcha response. Fields missing from the JSON keep their defaults: -1 for
 * numbers, UNKNOWN for status and null for strings. getImage turns the image text into raw bytes.
 */
package com.bririvel.communication.crm.crmuser.data.response;

import android.util.Base64;

import com.bririvel.communication.crm.StatusCode;
import com.google.gson.annotations.SerializedName;

public class Captcha {

    @SerializedName("code")
    private int mCode = -1;

    @SerializedName("status")
    private StatusCode mStatus = StatusCode.UNKNOWN;

    @SerializedName("message")
    private String mMessage = null;

    @SerializedName("http")
    private int mHttpCode = -1;

    @SerializedName("id")
    private String mId = null;

    @SerializedName("image")
    private String mImage = null;

    public String getCaptchaId() {
        return mId;
    }

    public byte[] getImage() {
        // Removes every backslash before decoding, so "ab\/cd" becomes "ab/cd". If the JSON had no
        // image, mImage is null and replace throws NullPointerException.
        String image = mImage.replace("\\", "");
        return Base64.decode(image, Base64.DEFAULT);
    }
}
