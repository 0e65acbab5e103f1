/*
 * Adapts Retrofit's two-method callback to ValueProvider's three: success passes the parsed body
 * on, 401 goes to onAuthorizationFailure, and every other failure is wrapped in a typed exception
 * for onFailure. Each call of success or failure reaches exactly one ValueProvider method.
 */
package com.bririvel.communication.common;

import com.bririvel.communication.common.exception.ApiGoneException;
import com.bririvel.communication.common.exception.BadRequestException;
import com.bririvel.communication.common.exception.ConflictException;
import com.bririvel.communication.common.exception.ConnectionException;
import com.bririvel.communication.common.exception.NotFoundException;
import com.bririvel.communication.common.exception.ServiceUnavailable;
import com.bririvel.communication.common.exception.TooManyRequestsException;
import com.bririvel.communication.common.exception.UnauthorizedException;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hands a Retrofit result to a ValueProvider. A failure is mapped by its HTTP status; one without
 * a response (no connection, timeout) and every status not listed below is a ConnectionException.
 */
public class DefaultCallback<T> implements Callback<T> {

    /**
     * HttpURLConnection has no constant for 429.
     */
    private static final int HTTP_TOO_MANY_REQUESTS = 429;

    /**
     * Set once in the constructor; it receives every outcome of the call this callback was given
     * to.
     */
    private final ValueProvider<T> valueProvider;

    public DefaultCallback(ValueProvider<T> valueProvider) {
        this.valueProvider = valueProvider;
    }

    @Override
    public void success(T t, Response response) {
        // Retrofit calls success only for a parsed 2xx answer, so the body is passed on unchecked.
        valueProvider.onSuccess(t);
    }

    @Override
    public void failure(RetrofitError error) {
        Response response = error.getResponse();
        // A network error carries no response, so there is no status to switch on and it counts as
        // a lost connection.
        if (response == null) {
            valueProvider.onFailure(new ConnectionException(error));
            return;
        }
        // Example: a 409 answer becomes a ConflictException through onFailure, while a 500 matches
        // no case and falls to default as a ConnectionException.
        switch (response.getStatus()) {
            // Only this status uses the separate callback, so a ValueProvider can handle a refused
            // session apart from other errors.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                valueProvider.onAuthorizationFailure(new UnauthorizedException(error));
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                valueProvider.onFailure(new BadRequestException(error));
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                valueProvider.onFailure(new NotFoundException(error));
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                valueProvider.onFailure(new ConflictException(error));
                break;
            case HttpURLConnection.HTTP_GONE:
                valueProvider.onFailure(new ApiGoneException(error));
                break;
            case HTTP_TOO_MANY_REQUESTS:
                valueProvider.onFailure(new TooManyRequestsException(error));
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                valueProvider.onFailure(new ServiceUnavailable(error));
                break;
            // Unlisted statuses such as 403 or 500 land here, so they look the same to the
            // ValueProvider as a lost connection.
            default:
                valueProvider.onFailure(new ConnectionException(error));
                break;
        }
    }
}
