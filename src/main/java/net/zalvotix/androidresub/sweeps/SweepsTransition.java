/*
 * Five constants naming sweeps transitions, with no data or behavior attached.
 */
package net.zalvotix.androidresub.sweeps;

public enum SweepsTransition {
	TIMER,
	SELECTING,
	SWEEPS_TRANSITION,
	HIDE,
	SKIP
}
