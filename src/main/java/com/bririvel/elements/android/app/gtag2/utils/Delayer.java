package com.bririvel.elements.android.app.gtag2.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public final class Delayer {

    private Delayer() {
    }

    /**
     * Completes the given subject once the given number of seconds has passed. The completion is
     * delivered on the main thread and nothing else is ever emitted on the subject. Example: a
     * subscriber that waits for the completion of a subject passed here with 3 runs 3 s later.
     */
    public static void delay(final Observer<Void> subject, long seconds) {
        Observable.timer(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> subject.onCompleted());
    }
}
