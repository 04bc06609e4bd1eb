package net.zalvotix.androidresub.sweeps;

/**
 * Tracks which sweeps animation is running. IDLE means none is running.
 */
public enum AnimationType {
    /**
     * Initial value, when nothing is happening this should be the value
     */
    IDLE,
    /**
     * A skip animation is happening
     */
    SKIP,
	/**
	 * Still in timer but selecting animation is happening now
	 */
	TIMER_UP_OVAL_DOWN_SELECTING,
    /**
     * Selecting animation is happening now
     */
    SELECTING,
    /**
     * Selecting animation is happening now but we're showing new sweeps
     */
    SELECTING_NEW_SWEEPS,
    /**
     * We are transitioning to the next round
     */
    NEXT_ROUND,
    /**
     * Moves the oval up and hides the timer
     */
    OVAL_UP_TIMER_DOWN,
    /**
     * Moves the oval down for selecting
     */
	OVAL_DOWN_SELECTING,
	/**
	 * Shows the timer for timing down
	 */
	TIMER_DOWN,
	/**
	 * Moves the oval down and the timer up for waiting
	 */
	TIMER_UP_OVAL_DOWN_WAITING;
}
