package net.zalvotix.androidresub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Robolectric's animator shadow turns an endless repeat into a single one; the slot machine's reels spin
 *  endlessly until the spin's data lands, as they do on a device. */
@Implements(ValueAnimator.class)
public class EndlessAnimatorShadow extends ShadowValueAnimator {
    @RealObject
    private ValueAnimator real;

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        reflector(Real.class, real).setRepeatCount(count);
    }

    @ForType(ValueAnimator.class)
    interface Real {
        @Direct
        void setRepeatCount(int count);
    }
}
