package com.bririvel.elements.android.app.gtag2.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For {@link Observable#retryWhen}: resubscribes to the failed source up to maxRetries times,
 * each time retryDelayMillis after the failure. The error that follows the last retry is passed
 * on. Example: with 3 and 3000, a source that always fails is tried 4 times over about 9 s and
 * then ends with its last error.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final long retryDelayMillis;

    public RetryWithDelay(int maxRetries, long retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        // The count belongs to this one subscription, so one instance can serve several.
        final int[] retryCount = {0};
        return errors.flatMap(throwable -> {
            if (++retryCount[0] <= maxRetries) {
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
