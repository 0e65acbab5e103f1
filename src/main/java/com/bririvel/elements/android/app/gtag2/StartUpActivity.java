/*
 * Routes app launch to the first screen based on Bluetooth state and stored login, and offers a
 * helper that restarts the whole task from this activity using the theme's open animations.
 */
package com.bririvel.elements.android.app.gtag2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bririvel.elements.android.app.gtag2.bleengine.BleState;
import com.bririvel.elements.android.app.gtag2.bluetoothoff.BluetoothOffActivity;
import com.bririvel.elements.android.app.gtag2.gtagviewer.GtagPageViewerActivity;
import com.bririvel.elements.android.app.gtag2.user.UserActivity;

public class StartUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getIntent().getBooleanExtra("espresso", false);

        // The resource can only switch the flag on; a false value leaves an earlier true in place.
        if (getResources().getBoolean(R.bool.espresso)){
            GtagApplication.espresso = true;
        }

        // Bluetooth not ENABLED takes priority, so even a logged-in user sees BluetoothOffActivity
        // first. Otherwise the USER_LOGIN_STATE preference, false when absent, picks the g-tag
        // viewer or the login screen.
        if (GtagApplication.getGtagApiFacade().getBluetoothState() != BleState.ENABLED) {
            startActivity(new Intent(this, BluetoothOffActivity.class));
        } else if (PreferenceManager.getDefaultSharedPreferences(StartUpActivity.this).getBoolean("USER_LOGIN_STATE", false)) {
            startActivity(new Intent(this, GtagPageViewerActivity.class)); // start Gtags
        } else {
            startActivity(new Intent(this, UserActivity.class)); // start user login
        }
    }

    public static void restartActivityTask(final Activity activity) {
        // Reads the theme's windowAnimationStyle resource id, using -1 when the theme defines
        // none.
        final Resources.Theme theme = activity.getTheme();
        final TypedArray ta = theme.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        final int windowAnimations = ta.getResourceId(androidx.appcompat.R.styleable.AppCompatTheme_android_windowAnimationStyle, -1);
        ta.recycle();

        int inAnim = 0;
        int outAnim = 0;

        // Without a style both animations stay 0, which ActivityOptions treats as no animation.
        if (windowAnimations != -1) {
            // The framework attribute ids are looked up by name at runtime. Index 0 is the
            // open-enter animation and index 1 the open-exit animation, each 0 if the style lacks
            // it.
            final TypedArray windowAnimationStyle = theme.obtainStyledAttributes(windowAnimations,
                    new int[]{
                            activity.getResources().getIdentifier("activityOpenEnterAnimation", "attr", "android"),
                            activity.getResources().getIdentifier("activityOpenExitAnimation", "attr", "android")
                    }
            );

            inAnim = windowAnimationStyle.getResourceId(0, 0);
            outAnim = windowAnimationStyle.getResourceId(1, 0);

            windowAnimationStyle.recycle();
        }

        // makeRestartActivityTask clears the current task and makes StartUpActivity its new root,
        // so onCreate routes the user again from scratch.
        final Intent intent = Intent.makeRestartActivityTask(new ComponentName(activity, StartUpActivity.class));
        activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity, inAnim, outAnim).toBundle());
    }
}
