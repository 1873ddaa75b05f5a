package com.daldevex.sctps;

/**
 * Callback fired once initialization finishes; the flag tells whether the optional initialization
 * path was the one completed.
 */
public interface InitializeListener {
	void onInitializationCompleted(boolean isOptionalInitialization);
}
