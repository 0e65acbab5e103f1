/*
 * Runs the phone-ringing screen for one g-tag, whose address comes from the ADDRESS intent extra.
 * It subscribes to two facade streams, range tracking and the find-mobile state, and leaves as
 * soon as either emits false. The Stop button, the back button and moving the activity to the
 * background also leave. Leaving stops the ringing, drops both subscriptions and finishes, and
 * onDestroy drops them again.
 */
package com.bririvel.elements.android.app.gtag2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bririvel.elements.android.app.gtag2.bleengine.GtagApiFacade;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity launched in response to g-tag double click request.
 * <p/>
 * The phone alarm can be stopped with the Stop alarm button, the back button or by leaving the activity.
 * It also stops when the g-tag reports the request is over or the g-tag goes out of range.
 * <p/>
 * The window is shown with {@link WindowManager.LayoutParams#FLAG_TURN_SCREEN_ON}, {@link WindowManager.LayoutParams#FLAG_SHOW_WHEN_LOCKED} and {@link WindowManager.LayoutParams#FLAG_KEEP_SCREEN_ON}.
 */
public class FindPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String ADDRESS_EXTRA = "ADDRESS";

    /**
     * Both start as empty subscriptions, so unsubscribe works before the streams are started and
     * when leave and onDestroy both call it.
     */
    private Subscription findMobileSubscription = Subscriptions.empty();
    private Subscription trackSubscription = Subscriptions.empty();

    private View stopButton;
    private GtagApiFacade apiFacade;
    private String address;

    private static final int LEAVE_FROM_GTAG = 0;
    private static final int LEAVE_FROM_PHONE = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the default font configured in
        // GtagApplication applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added once the window is attached so the alarm can turn the screen on and show above the
        // lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user sends the activity to the background, for example with Home, which
        // ends the alarm just like Stop.
        leave(LEAVE_FROM_PHONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leave(LEAVE_FROM_PHONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // address must be set before startTrackingRange runs, because it selects which g-tag's
        // range is tracked.
        address = getIntent().getStringExtra(ADDRESS_EXTRA);
        apiFacade = GtagApplication.getGtagApiFacade();

        setContentView(R.layout.find_phone_activity);
        stopButton = findViewById(R.id.gtag_view_stop);
        stopButton.setOnClickListener(this);

        TextView stopAlarm = findViewById(R.id.stop_alarm);
        stopAlarm.setText(ToSpannable.toSpannable(getString(R.string.find_phone_message)));

        startObservingDoubleClick();
        startTrackingRange();
    }

    @Override
    protected void onDestroy() {
        stopObservingDoubleClick();
        stopTrackingInRange();
        super.onDestroy();
    }

    private void startTrackingRange() {
        // Only out-of-range (false) emissions pass the filter, and the first one ends the alarm.
        this.trackSubscription = apiFacade.trackRange(this.address)
                .filter(inRange -> !inRange)
                .doOnNext(inRange -> leave(LEAVE_FROM_GTAG))
                .subscribe();
    }

    private void stopTrackingInRange() {
        this.trackSubscription.unsubscribe();
    }

    private void startObservingDoubleClick() {
        // True values are dropped. A false value means the g-tag's find request is over, which
        // ends the alarm.
        findMobileSubscription = GtagApplication.getGtagApiFacade().observeFindMobile()
                .filter(clicked -> !clicked)
                .doOnNext(clicked -> leave(LEAVE_FROM_GTAG))
                .subscribe();
    }

    private void stopObservingDoubleClick() {
        findMobileSubscription.unsubscribe();
    }

    private void leave(int leaveFrom) {
        // Stops ringing first, then unsubscribes both streams so no further emission reaches leave
        // again before finish takes effect.
        stopRinging();
        stopObservingDoubleClick();
        stopTrackingInRange();
        finish();
    }

    private void stopRinging() {
        // The returned stream is subscribed without callbacks, so its result is not observed.
        GtagApplication.getGtagApiFacade().stopPhoneRinging().subscribe();
    }

    @Override
    public void onClick(View view) {
        // Only the stop button is registered with this listener, so no other view reaches leave
        // through here.
        if (view == stopButton) {
            leave(LEAVE_FROM_PHONE);
        }
    }
}
