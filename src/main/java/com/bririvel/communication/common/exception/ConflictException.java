/*
 * Distinct ConnectionException subtype so callers can catch this failure separately.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class ConflictException extends ConnectionException {

    public ConflictException(RetrofitError cause){
        super(cause);
    }
}
