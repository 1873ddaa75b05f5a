package com.daldevex.sctps.schutils;

/**
 * Listener for initializing object.
 */
public interface SchInitListener {
	
	/**
	 * Reports whether initialization succeeded.
	 */
	void onInitialize(boolean isInitializeSuccess);
}
