/*
 * Checks which ValueProvider callback DefaultCallback picks for a Retrofit failure, and with which
 * exception type. outcomeOf(int) builds an HTTP error with the given status and a JSON error body.
 * outcomeOf(RetrofitError) hands that error straight to DefaultCallback.failure and records the
 * result as a string such as "onFailure:ConnectionException". The single test then compares one
 * string per case.
 */
package com.bririvel.communication.common;

import static org.junit.Assert.assertEquals;

import com.bririvel.communication.common.data.Response;
import com.bririvel.communication.common.exception.UnauthorizedException;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * The status rules for the answers that the CRM stand-in never gives; the others are met in
 * CrmCallsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCallbackTest {

    /**
     * Only a label for the built errors; failure is called directly, so nothing connects to this
     * address.
     */
    private static final String URL = "http://127.0.0.1/user/info";

    /**
     * "method:ExceptionType" of what the callback made of the error.
     */
    private static String outcomeOf(RetrofitError error) {
        // The builder is read as soon as failure returns, so the test expects the callback to run
        // inside that call.
        final StringBuilder outcome = new StringBuilder();
        new DefaultCallback<Response>(new ValueProvider<Response>() {
            @Override
            public void onSuccess(Response value) {
                outcome.append("onSuccess");
            }

            @Override
            public void onAuthorizationFailure(UnauthorizedException e) {
                outcome.append("onAuthorizationFailure:").append(e.getClass().getSimpleName());
            }

            @Override
            public void onFailure(Exception e) {
                outcome.append("onFailure:").append(e.getClass().getSimpleName());
            }
        }).failure(error);
        return outcome.toString();
    }

    private static String outcomeOf(int status) {
        // A JSON body with status and message fields, matching the shape of Response.
        final byte[] body = "{\"status\":\"error\",\"message\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
        final retrofit.client.Response response = new retrofit.client.Response(URL, status, "", Collections.emptyList(),
                new TypedByteArray("application/json", body));
        // The Gson converter and Response.class let the error's body be read as a Response.
        return outcomeOf(RetrofitError.httpError(URL, response, new GsonConverter(new Gson()), Response.class));
    }

    @Test
    public void mapsEachStatusToItsType() {
        // 401 is the only case routed to onAuthorizationFailure; a 500 and a plain network error
        // both end as ConnectionException.
        assertEquals("onAuthorizationFailure:UnauthorizedException", outcomeOf(401));
        assertEquals("onFailure:TooManyRequestsException", outcomeOf(429));
        assertEquals("onFailure:ServiceUnavailable", outcomeOf(503));
        assertEquals("onFailure:ConnectionException", outcomeOf(500));
        assertEquals("onFailure:ConnectionException",
                outcomeOf(RetrofitError.networkError(URL, new IOException("connection refused"))));
    }
}
