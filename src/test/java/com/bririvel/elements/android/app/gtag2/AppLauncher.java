package com.bririvel.elements.android.app.gtag2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a phone set up for it would (Bluetooth on): the launcher
 * starts StartUpActivity, and the screen that it opens is printed with its visible texts.
 * Run by README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        final AppHost host = new AppHost();
        host.setBluetooth(true);
        final Intent launch = host.app().getPackageManager().getLaunchIntentForPackage(host.app().getPackageName());
        final Activity startUp = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        host.idle();
        final Intent opened = shadowOf(startUp).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        host.idle();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            // An empty field shows its hint.
            final CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
