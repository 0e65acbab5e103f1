/*
 * Distinct ConnectionException subtype that lets callers catch this failure separately.
 */
package com.bririvel.communication.common.exception;

import retrofit.RetrofitError;

public class ServiceUnavailable extends ConnectionException {

    public ServiceUnavailable(RetrofitError cause) {
        super(cause);
    }

}
