/*
 * Retrofit interface for newsletter requests; each call is asynchronous and parses its body into
 * Response.
 */
package com.bririvel.communication.crm.crmuser.service;

import com.bririvel.communication.common.data.Response;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface NewsletterService {

    @POST("/subscribe")
    void subscribeNewsletter(Callback<Response> cb);

    @GET("/unsubscribe")
    void unsubscribeNewsletter(Callback<Response> cb);

    /**
     * Sends the code as the "activation_code" query parameter.
     */
    @GET("/confirm")
    void confirmNewsletter(@Query("activation_code") String activationCode, Callback<Response> cb);
}
