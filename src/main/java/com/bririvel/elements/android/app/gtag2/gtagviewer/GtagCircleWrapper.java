/*
 * Drives the circle display for one G-tag: it shows the keeper name with an in-range or
 * out-of-range label, or in radar mode swaps them for a numeric distance and a measure circle.
 * bind must run before any other method, because every view field and the context are set there.
 * unbind releases the views and cancels a pending radar fade. Range status is recorded even while
 * radar mode hides it, so leaving radar mode shows the latest label.
 */
package com.bririvel.elements.android.app.gtag2.gtagviewer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.utils.Fader;
import com.bririvel.elements.android.app.gtag2.utils.ToSpannable;

import rx.Subscription;
import rx.functions.Actions;
import rx.subscriptions.Subscriptions;

final class GtagCircleWrapper {

    @BindView(R.id.gtag_view_circle_measure) MeasureCircleView distanceCircleView;
    @BindView(R.id.gtag_view_range_status)   TextView          rangeStatusTextView;
    @BindView(R.id.gtag_view_distance)       TextView          distanceTextView;
    @BindView(R.id.gtag_keeper_name)         TextView          keeperName;
    @BindView(R.id.gtag_view_distance_symbol) TextView          distanceSymbolTextView;

    @BindString(R.string.gtag_inrange)       String        inRangeString;
    @BindString(R.string.gtag_outofrange)       String        outOfRangeString;

    private Unbinder viewUnbinder;
    private boolean  isInRadarMode = false;
    private boolean  isInRange;
    private Context  context;
    /**
     * Starts as an empty subscription so unbind can unsubscribe even if no animated radar switch
     * ever ran.
     */
    private Subscription radarFadeSubscription = Subscriptions.empty();

    void bind(Context context, View view) {
        viewUnbinder = ButterKnife.bind(this, view);
        this.context = context;
    }

    void unbind() {
        // The radar fade must not show the distance views once they are unbound.
        radarFadeSubscription.unsubscribe();
        // Nulling the unbinder makes a second unbind call do nothing, since the binding's own
        // unbind throws when called twice.
        if (viewUnbinder != null) {
            viewUnbinder.unbind();
            viewUnbinder = null;
        }
    }

    void setName(CharSequence name) {
        keeperName.setText(name);
    }

    void setRangeStatus(boolean isInRange) {
        // Stored before the radar-mode check so that disableRadarMode can later replay the most
        // recent status.
        this.isInRange = isInRange;

        // While showing distances, the range text is not updated
        if (isInRadarMode) {
            return;
        }

        if (this.isInRange) {
            showInRange();
        } else {
            showOutOfRange();
        }
    }

    boolean getRangeStatus() {
        return isInRange;
    }

    void enableRadarMode(boolean animate) {
        isInRadarMode = true;
        // Resets the circle so a distance from an earlier radar session is not shown before the
        // first setDistance call.
        distanceCircleView.setMeasureValue(0);
        distanceCircleView.showMeasure(true);

        // swap name and range status for the distance views
        if (!animate) {
            keeperName.setVisibility(View.GONE);
            distanceTextView.setVisibility(View.VISIBLE);
            distanceSymbolTextView.setVisibility(View.VISIBLE);
            rangeStatusTextView.setVisibility(View.INVISIBLE);
        } else {
            // Both fades run together; the distance views become visible only when the merged
            // stream completes, which happens after both fades finish.
            radarFadeSubscription = Fader.fadeOut(keeperName, context.getResources().getInteger(R.integer.animationDuration))
                .mergeWith(Fader.fadeOut(rangeStatusTextView, context.getResources().getInteger(R.integer
                    .animationDuration)))
                .subscribe(
                    Actions.empty(),
                    Throwable::printStackTrace,
                    () -> {
                        distanceTextView.setVisibility(View.VISIBLE);
                        distanceSymbolTextView.setVisibility(View.VISIBLE);
                    });
        }

    }

    /**
     * Clears the radar flag first so that the following setRangeStatus call actually rewrites the
     * label instead of returning early.
     */
    void disableRadarMode(boolean animate) {
        isInRadarMode = false;
        setRangeStatus(isInRange);
        distanceCircleView.showMeasure(false);
        distanceTextView.setVisibility(View.GONE);
        distanceSymbolTextView.setVisibility(View.GONE);

        // bring back name and range status
        if (!animate) {
            keeperName.setVisibility(View.VISIBLE);
            rangeStatusTextView.setVisibility(View.VISIBLE);
        } else {
            Fader.fadeIn(keeperName, context.getResources().getInteger(R.integer.animationDuration));
            Fader.fadeIn(rangeStatusTextView, context.getResources().getInteger(R.integer.animationDuration));
        }
    }

    void setDistance(int distance) {
        // Distances that arrive outside radar mode are dropped and are not stored for later.
        if (!isInRadarMode) {
            return;
        }

        // Negative distances are clamped, so -5 displays "0" and sets the circle to 0.
        if (distance < 0) {
            distanceTextView.setText(makeDistanceString(0));
            distanceCircleView.setMeasureValue(0);
        } else {
            distanceTextView.setText(makeDistanceString(distance));
            distanceCircleView.setMeasureValue(distance);
        }
    }

    private void showInRange() {
        rangeStatusTextView.setText(ToSpannable.toSpannable(inRangeString));
    }

    private void showOutOfRange() {
        rangeStatusTextView.setText(ToSpannable.toSpannable(outOfRangeString));
    }

    private CharSequence makeDistanceString(int distance) {
        return Integer.toString(distance);
    }
}
