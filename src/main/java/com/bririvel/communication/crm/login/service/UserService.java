/*
 * Retrofit interface for the CRM user endpoint, covering registration, login, profile update,
 * activation, password reset and user info. Every method is asynchronous and reports through its
 * Callback. The POST methods send form-encoded bodies.
 */
package com.bririvel.communication.crm.login.service;

import com.bririvel.communication.common.data.Response;
import com.bririvel.communication.crm.crmuser.data.response.UserInfo;
import com.bririvel.communication.crm.login.data.response.LoginResult;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserService {

    /**
     * Parameter order is what CrmUserCalls.registerUser relies on when it passes values by
     * position. The two boolean flags are sent as form field text.
     */
    @FormUrlEncoded
    @POST("/register")
    void registerUser(@Field("salutation") String salutation,
                      @Field("firstname") String firstName,
                      @Field("lastname") String lastName,
                      @Field("email") String email,
                      @Field("password") String password,
                      @Field("language") String language,
                      @Field(UserInfo.IS_LEGAL_CONFIRMED) boolean isLegalConfirmed,
                      @Field("gender") String gender,
                      @Field("challenge_field") String captchaChallengeField,
                      @Field("response_field") String captchaResponseField,
                      @Field("country") String country,
                      @Field("newsletter_flag") boolean newsletter,
                      @Field("from") String from,
                      Callback<Response> cb);

    @FormUrlEncoded
    @POST("/login")
    void login(@Field("email") String email,
               @Field("password") String password,
               Callback<LoginResult> cb);

    /**
     * Each map entry becomes one form field, so callers choose which fields to send.
     */
    @FormUrlEncoded
    @POST("/update")
    void updateUser(@FieldMap Map<String, String> details, Callback<Response> cb);

    /**
     * Unlike the form posts, the activation code goes in the query string.
     */
    @GET("/confirm")
    void confirmUserRegistration(@Query("activation_code") String activationCode, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/password_forgot")
    void forgotPasswordSendEmail(@Field("email") String email, Callback<Response> cb);

    /**
     * Takes no parameters and parses the body into UserInfo, including the legal-confirmation
     * flag.
     */
    @GET("/info")
    void getUserInfo(Callback<UserInfo> cb);
}
