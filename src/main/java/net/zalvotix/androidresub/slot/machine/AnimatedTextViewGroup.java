/*
 * A FrameLayout that inflates its text layout and feeds messages into an
 * AnimatedTextViewGroupAnimator. After each layout pass it animates its text view upward while
 * fading it and shrinking it vertically.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.rxbinding3.view.RxView;

import net.zalvotix.androidresub.R;

public class AnimatedTextViewGroup extends FrameLayout {

    private AnimatedTextViewGroupAnimator animator;

    public AnimatedTextViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public AnimatedTextViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedTextViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // findViewById(R.id.text) below find the text view.
        inflate(context, R.layout.widget_animated_text, this);
        animator = new AnimatedTextViewGroupAnimator();
        // Subscribing before addMessage matters, because the animator's PublishSubject drops any
        // message sent while nothing is subscribed.
        animator.observable().doOnNext(s -> {}).subscribe();
        addMessage("Win + 1000");
        // globalLayouts fires on every layout pass, so the animation restarts each time after a 2
        // s delay; translationY uses the current width, e.g. a 400 px wide group moves the text
        // 400 px up.
        RxView.globalLayouts(this)
                .doOnNext(unit -> {
                    ((TextView) findViewById(R.id.text)).animate()
                            .setStartDelay(2000L)
                            .translationY(-getWidth())
                            .setDuration(1200L)
                            .alpha(0)
                            .scaleY(0.3f)
                            .scaleY(0.3f)
                            .start();

                }).subscribe();
    }

    public void addMessage(String message) {
        animator.add(message);
    }
}
