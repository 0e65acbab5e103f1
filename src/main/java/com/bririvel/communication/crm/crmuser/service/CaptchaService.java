/*
 * Retrofit interface that POSTs to /receive on the caller's endpoint and delivers a Captcha
 * asynchronously.
 */
package com.bririvel.communication.crm.crmuser.service;

import com.bririvel.communication.crm.crmuser.data.response.Captcha;

import retrofit.Callback;
import retrofit.http.POST;

public interface CaptchaService {

    @POST("/receive")
    void getCaptcha(Callback<Captcha> cb);

}
