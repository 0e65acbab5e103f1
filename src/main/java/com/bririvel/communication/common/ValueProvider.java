package com.bririvel.communication.common;

import com.bririvel.communication.common.exception.UnauthorizedException;

/**
 * Receives the outcome of one CRM call. Exactly one method is called per call, on the thread of
 * Retrofit's callback executor (the main thread on Android).
 */
public interface ValueProvider<T> {

    /**
     * The parsed body; null when the answer had no body.
     */
    void onSuccess(T value);

    /**
     * The server refused the session or the credentials (HTTP 401).
     */
    void onAuthorizationFailure(UnauthorizedException e);

    /**
     * Any other failure, as one of the types in {@code common.exception}.
     */
    void onFailure(Exception e);
}
