/*
 * Distinct ConnectionException subtype so callers can catch this failure separately.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class ApiGoneException extends ConnectionException {

    public ApiGoneException(RetrofitError cause){
        super(cause);
    }
}
