package com.bririvel.communication.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Base of the CRM call classes. Each call takes a fresh builder from {@link #getBuilder()}, sets
 * its endpoint and builds its adapter.
 * <p>
 * Every request carries the session that SessionManager keeps at the time it is sent: the reef
 * SSID as the cookie {@value #REEF_SSID_COOKIE} and the user token as the header
 * {@value #USER_TOKEN_HEADER}, each only when one is stored.
 */
public class RestCalls {

    public static final String REEF_SSID_COOKIE = "reefssid";
    public static final String USER_TOKEN_HEADER = "X-User-Token";

    private final Context context;

    public RestCalls(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A builder with a Gson converter and the session interceptor; the endpoint is left to the
     * caller.
     */
    public RestAdapter.Builder getBuilder() {
        return new RestAdapter.Builder()
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        SessionManager sessionManager = SessionManager.getInstance(context);
                        String reefId = sessionManager.getReefId(context);
                        if (!TextUtils.isEmpty(reefId)) {
                            request.addHeader("Cookie", REEF_SSID_COOKIE + "=" + reefId);
                        }
                        String userToken = sessionManager.getUserToken(context);
                        if (!TextUtils.isEmpty(userToken)) {
                            request.addHeader(USER_TOKEN_HEADER, userToken);
                        }
                    }
                });
    }
}
