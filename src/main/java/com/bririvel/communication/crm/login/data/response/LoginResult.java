/*
 * Gson target for the login response. Numeric fields default to -1, status to UNKNOWN and strings
 * to null when the JSON omits them. Only reefssid is exposed, and LoginCalls stores it in
 * SessionManager.
 */
package com.bririvel.communication.crm.login.data.response;

import com.bririvel.communication.crm.StatusCode;
import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @SerializedName("code")
    private int code = -1;

    @SerializedName("status")
    private StatusCode status = StatusCode.UNKNOWN;

    @SerializedName("message")
    private String message = null;

    @SerializedName("http")
    private int httpCode = -1;

    @SerializedName("reefssid")
    private String reefssid = null;

    @SerializedName("openid_identifier")
    private String openID = null;

    public String getReefssid() {
        return reefssid;
    }
}
