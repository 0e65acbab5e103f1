/*
 * Holds the "reefssid" value. The no-argument constructor leaves it null for Gson to fill, and the
 * other constructor sets it directly.
 */
package com.bririvel.communication.crm.crmuser.data.response;

import com.google.gson.annotations.SerializedName;

public class ReefSSID {

    @SerializedName("reefssid")
    private String mReefssid  = null;

    public ReefSSID() { }

    public ReefSSID(String mReefssid) {
        this.mReefssid = mReefssid;
    }

    public String getReefssid() {
        return mReefssid;
    }

    public void setReefssid(String mReefssid) {
        this.mReefssid = mReefssid;
    }
}
