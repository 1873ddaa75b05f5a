package com.daldevex.sctps;

/**
 * Callback fired once initialization finishes; the flag tells whether it succeeded.
 */
public interface InitializeListener {
	void onInitializationCompleted(boolean isSuccess);
}
