/*
 * Delays each added message by 350 ms and emits the messages one after another, in the order they
 * were added.
 */
package net.zalvotix.androidresub.slot.machine;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class AnimatedTextViewGroupAnimator {

    private PublishSubject<String> textSubject = PublishSubject.create();

    public void add(String message) {
        textSubject.onNext(message);
    }

    Observable<String> observable() {
        // concatMap waits for each one-shot timer to finish before starting the next, so three
        // quick adds come out near 350, 700 and 1050 ms.
        return textSubject.concatMap(
                s -> Observable.interval(350, TimeUnit.MILLISECONDS)
                        .take(1)
                        .map(l -> s)
        );
    }
}
