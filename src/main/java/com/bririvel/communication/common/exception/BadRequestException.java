/*
 * Exception that carries the parsed response body instead of the Retrofit error. It extends
 * Exception rather than ConnectionException, so getCause is not overridden here.
 */
package com.bririvel.communication.common.exception;

import com.bririvel.communication.common.data.Response;

import retrofit.RetrofitError;

public class BadRequestException extends Exception {

    private Response response;

    public BadRequestException(RetrofitError cause) {
        // The instanceof test also rejects a null body, so response stays null when no Response
        // was parsed.
        Object resp = cause.getBodyAs(Response.class);
        if (resp instanceof Response) {
            this.response = (Response) resp;
        }
    }

    public Response getResponse() {
        return response;
    }
}
