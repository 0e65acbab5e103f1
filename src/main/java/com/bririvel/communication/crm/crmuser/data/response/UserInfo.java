/*
 * Adds the legal-confirmation flag to the common Response fields.
 */
package com.bririvel.communication.crm.crmuser.data.response;

import com.bririvel.communication.common.data.Response;
import com.google.gson.annotations.SerializedName;

public class UserInfo extends Response {

    /**
     * Shared with UserService.registerUser, so the JSON key read here and the form field sent at
     * registration stay identical.
     */
    public static final String IS_LEGAL_CONFIRMED = "is_legal_confirmed";

    @SerializedName(IS_LEGAL_CONFIRMED)
    private boolean isLegalConfirmed;

    /**
     * Reads the same flag as isLegalConfirmed; it is false unless the JSON sets it.
     */
    public boolean isTermsConditionsAccepted() {
        return isLegalConfirmed;
    }

    public void setIsTermsConditionsAccepted(boolean isTermsConditionsAccepted) {
        this.isLegalConfirmed = isTermsConditionsAccepted;
    }


}
