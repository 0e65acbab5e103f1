/*
 * Logs a user in to the CRM and keeps the session state in step with the result. It clears the
 * stored reef id and user token, then posts the credentials through UserService.login. On success
 * it stores the returned reefssid in SessionManager before notifying the caller. Failures are
 * split into authorization failures (HTTP 401) and general connection failures.
 */
package com.bririvel.communication.crm.login;

import android.content.Context;

import com.bririvel.communication.common.ApiUrl;
import com.bririvel.communication.common.RestCalls;
import com.bririvel.communication.common.SessionManager;
import com.bririvel.communication.common.ValueProvider;
import com.bririvel.communication.common.exception.ConnectionException;
import com.bririvel.communication.common.exception.UnauthorizedException;
import com.bririvel.communication.crm.login.data.response.LoginResult;
import com.bririvel.communication.crm.login.service.UserService;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginCalls extends RestCalls {

    public LoginCalls(Context context) {
        super(context);
    }

    public void loginUserToCrm(String userName, String password, final ValueProvider<LoginResult> callback) {

        final Context context = getContext();
        // The adapter is built for the CRM user endpoint on every call.
        UserService service = getBuilder().setEndpoint(ApiUrl.CRM_USER.getUrl()).build()
                .create(UserService.class);

        // Reset reef id and user token
        SessionManager.getInstance(context).setReefId(null, context);
        // Both values are cleared before the request, so a failed or rejected login leaves no
        // stale reef id or token behind.
        SessionManager.getInstance(context).setUserToken(null, context);

        service.login(userName, password, new Callback<LoginResult>() {
            @Override
            public void success(LoginResult loginResult, Response response) {
                // A null result with status 401 is reported as an authorization failure that
                // carries no Retrofit error, and with any other status as a connection failure.
                if (loginResult != null) {
                    // Stored before onSuccess so the callback already sees the new reef id in
                    // SessionManager.
                    SessionManager.getInstance(context).setReefId(loginResult.getReefssid(), context);
                    callback.onSuccess(loginResult);
                } else if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.onAuthorizationFailure(new UnauthorizedException(null));
                } else {
                    callback.onFailure(new ConnectionException(null));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network error has no response, so it skips the 401 test and goes to onFailure.
                // For example, status 500 gives a ConnectionException and status 401 gives an
                // UnauthorizedException, both carrying the error.
                if (error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    callback.onAuthorizationFailure(new UnauthorizedException(error));
                } else {
                    callback.onFailure(new ConnectionException(error));
                }
            }
        });

    }

}
