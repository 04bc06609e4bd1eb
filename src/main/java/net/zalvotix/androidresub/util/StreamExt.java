/*
 * Null-check predicate for stream filters, used as a method reference.
 */
package net.zalvotix.androidresub.util;

/**
 * Predicates for annimon streams.
 */
public final class StreamExt {

    public static <T> boolean isNotNull(T value) {
        return value != null;
    }

    private StreamExt() {
    }
}
