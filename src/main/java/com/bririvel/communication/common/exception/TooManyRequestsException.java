/*
 * Exception that carries the parsed response body and no Retrofit error; it extends Exception, not
 * ConnectionException.
 */
package com.bririvel.communication.common.exception;

import com.bririvel.communication.common.data.Response;

import retrofit.RetrofitError;

public class TooManyRequestsException extends Exception {

    private Response response;

    public TooManyRequestsException(RetrofitError cause) {
        // The body is cast directly, without the instanceof check used in BadRequestException.
        this.response = (Response) cause.getBodyAs(Response.class);
    }

    public Response getResponse() {
        return response;
    }
}
