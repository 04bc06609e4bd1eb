/*
 * Lets subclasses end Rx streams on screen events: each forwarded call pushes an ActivityEvent
 * into a BehaviorSubject, and bindUntilEvent stops a stream when the chosen event arrives.
 */
package net.zalvotix.androidresub.core;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;

/**
 * ViewModel whose streams are bound to the screen's events: the screen forwards onResume,
 * onPause and onDestroy; clearing the model ends everything still bound.
 */
public abstract class BaseRxViewModel extends ViewModel {

    /**
     * Replays the latest event to new subscribers, so binding until DESTROY after DESTROY was sent
     * ends the stream at once.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @CallSuper
    public void onResume() {
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @CallSuper
    public void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
    }

    @CallSuper
    public void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
    }

    @CallSuper
    @Override
    protected void onCleared() {
        super.onCleared();
        // Sends DESTROY again so streams bound until DESTROY end even when the screen never
        // forwarded onDestroy.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
    }
}
