package com.bririvel.elements.android.app.gtag2.gtagviewer;

import rx.Observable;

/**
 * Transformers that soften jumps in a stream of measured values before they are shown.
 */
final class RxValueTransitions {

    /**
     * Weight of a new value against the running value in {@link #smooth()}.
     */
    private static final double SMOOTHING_FACTOR = 0.5;

    private RxValueTransitions() {
    }

    /**
     * Exponential moving average: the first value passes unchanged, and each later one emits
     * previous + 0.5 * (value - previous). Example: 0, 100, 100 comes out as 0, 50, 75. One value
     * is emitted per value received, and errors and completion pass through.
     */
    static Observable.Transformer<Double, Double> smooth() {
        return values -> values.scan(
                (smoothed, value) -> smoothed + SMOOTHING_FACTOR * (value - smoothed));
    }
}
