/*
 * Counts sweep activations in a thread-safe counter; any count above zero means activated until
 * resetSession sets it back to zero.
 */
package net.zalvotix.androidresub.ads;

import java.util.concurrent.atomic.AtomicInteger;

public class SweepSessionHolder {

    private final AtomicInteger sweepActivated = new AtomicInteger(0);

    /**
     * Returns the count after incrementing, so the first activation returns 1.
     */
    public int activateAndIncrement() {
        return sweepActivated.incrementAndGet();
    }

    public boolean isSweepActivated() {
        return sweepActivated.get() > 0;
    }

    public void resetSession() {
        sweepActivated.set(0);
    }

}
