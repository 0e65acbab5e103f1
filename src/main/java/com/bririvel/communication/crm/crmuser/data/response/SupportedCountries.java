/*
 * Gson target for the country list. getCountries returns the parsed array, or null if the key was
 * absent.
 */
package com.bririvel.communication.crm.crmuser.data.response;

import com.google.gson.annotations.SerializedName;

public class SupportedCountries {

    @SerializedName("countries")
    private String[] countries;

    public String[] getCountries() {
        return countries;
    }

}
