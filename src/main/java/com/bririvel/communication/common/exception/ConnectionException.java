/*
 * Base exception that keeps the originating RetrofitError, so handlers can inspect it through a
 * typed getCause.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class ConnectionException extends Exception {

    private RetrofitError cause;

    public ConnectionException(RetrofitError cause) {
        super(cause);
        this.cause = cause;
    }

    /**
     * May return null, because LoginCalls constructs these with a null cause.
     */
    public RetrofitError getCause() {
        return cause;
    }

}
