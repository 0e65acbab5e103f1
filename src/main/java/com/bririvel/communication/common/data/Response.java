package com.bririvel.communication.common.data;

import com.bririvel.communication.crm.StatusCode;
import com.google.gson.annotations.SerializedName;

/**
 * The status and message that every CRM answer carries, read like those of LoginResult and
 * Captcha. UNKNOWN and null mark fields missing from the body.
 */
public class Response {

    @SerializedName("status")
    private StatusCode status = StatusCode.UNKNOWN;

    @SerializedName("message")
    private String message = null;

    public StatusCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
