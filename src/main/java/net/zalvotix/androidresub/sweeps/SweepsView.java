package net.zalvotix.androidresub.sweeps;

public interface SweepsView {
	/**
	 * Renders the current state
	 */
	void renderViewState(SweepsViewState viewState);
}
