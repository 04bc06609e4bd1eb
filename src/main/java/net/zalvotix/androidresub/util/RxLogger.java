/*
 * Supplies RxJava callback helpers: throwable consumers, an empty action and a message sink, whose
 * bodies do nothing with their input.
 */
package net.zalvotix.androidresub.util;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class RxLogger {

  private static final String LOG_TAG = "RxLogger";
    public static <T> Consumer<T> throwable() {
        // The cast is unchecked; since accept takes a Throwable, use the result only where the
        // stream delivers Throwables, or the bridge method throws ClassCastException.
        return (Consumer<T>) new ThrowableConsumer(LOG_TAG);
    }

    public static <T> Consumer<T> throwable(final String tag) {
        return (Consumer<T>) new ThrowableConsumer(tag);
    }

    static final class ThrowableConsumer implements Consumer<Throwable> {
        private String tag;

        ThrowableConsumer(final String tag) {
            this.tag = tag;
        }

        @Override public void accept(final Throwable throwable) {
        }

        @Override public String toString() {
            return "ThrowableConsumer";
        }
    }

    public static Action empty() {
        return () -> { /*NO-OP*/ };
    }

    public static void message(String message) {
    }

    private RxLogger() {
    }
}
