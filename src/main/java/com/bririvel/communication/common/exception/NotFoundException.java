/*
 * Distinct ConnectionException subtype so callers can catch this failure separately.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class NotFoundException extends ConnectionException {

    public NotFoundException(RetrofitError cause){
        super(cause);
    }
}
