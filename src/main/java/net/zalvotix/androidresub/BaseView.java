package net.zalvotix.androidresub;

/**
 * Base of the MVP view contracts.
 */
public interface BaseView {
}
