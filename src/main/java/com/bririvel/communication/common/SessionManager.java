package com.bririvel.communication.common;

import android.content.Context;

import com.bririvel.communication.misc.TokenHolder;

/**
 * Keeps the CRM session: the reef SSID that a login returns and the user token. Both are stored
 * through TokenHolder in the default preferences of the given context, and nothing is cached
 * here, so clearing those preferences (logout) ends the session.
 */
public class SessionManager {

    private static SessionManager instance;

    private SessionManager() {
    }

    /**
     * The context is not kept; each call below works on the context it is given.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Null removes the stored value.
     */
    public void setReefId(String reefId, Context context) {
        new TokenHolder(context).setReefSSID(reefId);
    }

    /**
     * Null when no reef SSID is stored.
     */
    public String getReefId(Context context) {
        return new TokenHolder(context).getReefSSID(null);
    }

    /**
     * Null removes the stored value.
     */
    public void setUserToken(String userToken, Context context) {
        new TokenHolder(context).setUserToken(userToken);
    }

    /**
     * Null when no user token is stored.
     */
    public String getUserToken(Context context) {
        return new TokenHolder(context).getUserToken(null);
    }
}
