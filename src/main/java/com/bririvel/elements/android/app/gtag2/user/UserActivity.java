package com.bririvel.elements.android.app.gtag2.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bririvel.communication.common.ValueProvider;
import com.bririvel.communication.common.exception.UnauthorizedException;
import com.bririvel.communication.crm.login.LoginCalls;
import com.bririvel.communication.crm.login.data.response.LoginResult;
import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.gtagviewer.GtagPageViewerActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The login screen. A login accepted by the CRM sets USER_LOGIN_STATE, which StartUpActivity and
 * SettingsActivity read, and replaces this screen with the gtag pages. A refused login and a
 * failed request each put their own text in the message line and leave the screen as it is.
 */
public class UserActivity extends AppCompatActivity {

    /**
     * The default-preferences key that StartUpActivity and SettingsActivity read; logout clears it.
     */
    private static final String USER_LOGIN_STATE = "USER_LOGIN_STATE";

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private TextView messageLine;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        emailField = findViewById(R.id.user_email);
        passwordField = findViewById(R.id.user_password);
        loginButton = findViewById(R.id.user_login_button);
        messageLine = findViewById(R.id.user_message);
        loginButton.setOnClickListener(v -> login());
    }

    /**
     * The button stays disabled while the request runs. The answer arrives on the main thread.
     */
    private void login() {
        loginButton.setEnabled(false);
        messageLine.setText(R.string.user_login_in_progress);
        new LoginCalls(this).loginUserToCrm(emailField.getText().toString(), passwordField.getText().toString(),
                new ValueProvider<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult value) {
                        PreferenceManager.getDefaultSharedPreferences(UserActivity.this).edit()
                                .putBoolean(USER_LOGIN_STATE, true).apply();
                        startActivity(new Intent(UserActivity.this, GtagPageViewerActivity.class));
                        finish();
                    }

                    @Override
                    public void onAuthorizationFailure(UnauthorizedException e) {
                        messageLine.setText(R.string.user_login_refused);
                        loginButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        messageLine.setText(R.string.user_server_unreachable);
                        loginButton.setEnabled(true);
                    }
                });
    }
}
