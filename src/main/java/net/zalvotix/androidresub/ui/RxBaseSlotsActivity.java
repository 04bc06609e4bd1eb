/*
 * Gives the sweepstakes, match-16 and mahjong screens an activity whose Rx streams can stop at a
 * chosen lifecycle event. Each lifecycle callback pushes its ActivityEvent into a BehaviorSubject,
 * and bindUntilEvent builds a transformer from that subject. Start-side events are sent after
 * super runs; stop-side events are sent before super runs.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the sweepstakes, match-16 and mahjong screens: an AppCompatActivity whose Rx streams
 * can be bound to its lifecycle events.
 */
public abstract class RxBaseSlotsActivity extends AppCompatActivity {

    /**
     * A BehaviorSubject replays the latest event, so a stream bound late still sees the current
     * state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        // The returned transformer ends the stream when the subject emits the given event. For
        // example, bindUntilEvent(ActivityEvent.PAUSE) stops it at the next onPause.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // The event is sent before super.onPause, so bound streams end while the activity is still
        // whole.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
