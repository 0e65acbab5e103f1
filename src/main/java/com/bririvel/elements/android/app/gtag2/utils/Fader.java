package com.bririvel.elements.android.app.gtag2.utils;

import android.view.View;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Alpha fades for views. The fade starts when the method is called, whether or not anyone
 * subscribes, and the returned Observable completes (without items) once the fade has ended.
 * Starting another fade on the same view cancels the running one; a cancelled fade never
 * completes its Observable.
 */
public final class Fader {

    private Fader() {
    }

    /**
     * A view that is not visible starts from alpha 0 and is made visible first. A view that is
     * already visible fades from its current alpha to 1.
     *
     * @param duration in milliseconds
     */
    public static Observable<Void> fadeIn(View view, int duration) {
        final AsyncSubject<Void> done = AsyncSubject.create();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .withEndAction(done::onCompleted);
        return done.asObservable();
    }

    /**
     * The view fades to alpha 0 and is then made INVISIBLE, with its alpha set back to 1 so that a
     * later plain setVisibility(VISIBLE) shows it again. A view that is not visible completes at
     * once and is left as it is.
     *
     * @param duration in milliseconds
     */
    public static Observable<Void> fadeOut(final View view, int duration) {
        final AsyncSubject<Void> done = AsyncSubject.create();
        if (view.getVisibility() != View.VISIBLE) {
            done.onCompleted();
            return done.asObservable();
        }
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .withEndAction(() -> {
                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(1f);
                    done.onCompleted();
                });
        return done.asObservable();
    }
}
