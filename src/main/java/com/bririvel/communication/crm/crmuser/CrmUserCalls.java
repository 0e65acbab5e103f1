/*
 * Wraps the CRM user and captcha REST calls behind asynchronous methods that report to a
 * ValueProvider. Each method builds a new Retrofit adapter from getBuilder(), sets the endpoint,
 * creates the service proxy and starts the request. Results come back only through
 * DefaultCallback, which wraps the caller's ValueProvider, so each method returns before the
 * response arrives. getCaptcha uses the CAPTCHA endpoint, and all the other methods use CRM_USER.
 */
package com.bririvel.communication.crm.crmuser;

import android.content.Context;

import com.bririvel.communication.common.ApiUrl;
import com.bririvel.communication.common.DefaultCallback;
import com.bririvel.communication.common.RestCalls;
import com.bririvel.communication.common.ValueProvider;
import com.bririvel.communication.common.data.Response;
import com.bririvel.communication.crm.crmuser.data.request.RegisterUser;
import com.bririvel.communication.crm.crmuser.data.response.Captcha;
import com.bririvel.communication.crm.crmuser.service.CaptchaService;
import com.bririvel.communication.crm.login.service.UserService;

public class CrmUserCalls extends RestCalls {

    public CrmUserCalls(Context context) {
        super(context);
    }


    /**
     * The decoded Captcha, with its id and image, reaches the caller through callback.
     */
    public void getCaptcha(final ValueProvider<Captcha> callback) {
        getBuilder().setEndpoint(ApiUrl.CAPTCHA.getUrl()).build()
                .create(CaptchaService.class)
                .getCaptcha(new DefaultCallback<Captcha>(callback));

    }


    /**
     * registration must be a RegisterUser. Any other type throws ClassCastException before a
     * request is sent, and null fails on the first getter.
     */
    public void registerUser(final ValueProvider<Response> callback, Object registration) {
        RegisterUser registerUser = (RegisterUser) registration;
        // The thirteen values are passed by position, so their order must match
        // UserService.registerUser. Several are plain Strings, so a swapped pair would still
        // compile but send the wrong form fields.
        getBuilder()
                .setEndpoint(ApiUrl.CRM_USER.getUrl()).build()
                .create(UserService.class)
                .registerUser(registerUser.getSalutation(), registerUser.getName(), registerUser.getSurname(),
                        registerUser.getEmail(), registerUser.getPassword(), registerUser.getLanguage(),
                        registerUser.getTermsFlag(), registerUser.getGender(), registerUser.getCaptchaChallenge(),
                        registerUser.getCaptchaResponse(), registerUser.getCountry(),
                        registerUser.getNewsletter(), registerUser.getFrom(), new DefaultCallback<Response>(callback));
    }

    /**
     * Sends email as the form field "email" to /password_forgot on the CRM user endpoint.
     */
    public void forgotPassword(String email, final ValueProvider<Response> callback) {
        getBuilder()
                .setEndpoint(ApiUrl.CRM_USER.getUrl()).build()
                .create(UserService.class)
                .forgotPasswordSendEmail(email, new DefaultCallback<Response>(callback));
    }

    /**
     * The activation code travels as the "activation_code" query parameter of GET /confirm.
     */
    public void confirmUserRegistration(String activationCode, final ValueProvider<Response> callback) {
        getBuilder()
                .setEndpoint(ApiUrl.CRM_USER.getUrl()).build()
                .create(UserService.class)
                .confirmUserRegistration(activationCode, new DefaultCallback<Response>(callback));
    }
}
