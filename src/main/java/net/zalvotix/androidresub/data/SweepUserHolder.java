/*
 * Holds an optional sweepstake user and falls back to a supplied default when none is set. The
 * atomic reference means set and the reads on other threads always see a whole value. Setting null
 * clears the holder.
 */
package net.zalvotix.androidresub.data;

import com.annimon.stream.function.Supplier;

import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.model.common.User;

/**
 * Wrapper/Container for the user that is currently in a sweepstake session holder.
 */
public final class SweepUserHolder {

    private final AtomicReference<User> sweepUser = new AtomicReference<>();
    private final Supplier<User> defaultSupplier;

    public SweepUserHolder(final Supplier<User> defaultSupplier) {
        this.defaultSupplier = defaultSupplier;
    }

    public User getOrDefault() {
        final User user = sweepUser.get();
        // The supplier is called again on each read while no user is set; its result is not kept.
        return user != null ? user : defaultSupplier.get();
    }

    public void set(User user) {
        sweepUser.set(user);
    }

    public boolean isSweepPresent() {
        return sweepUser.get() != null;
    }
}
