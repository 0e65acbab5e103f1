/*
 * Distinct ConnectionException subtype that LoginCalls passes to onAuthorizationFailure.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class UnauthorizedException extends ConnectionException {
    public UnauthorizedException(RetrofitError cause){
        super(cause);
    }
}
