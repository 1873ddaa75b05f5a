package com.daldevex.sctps.smartidutils;

/**
 * SmartIdInitListener - is responsible for notifying how app 
 * interface with smart id service and how it is initialize 
 */
public interface SmartIdInitListener {
	/**
	 * Receives the init state of the smart id service; the shown code gives its value no fixed
	 * range.
	 */
	public void onSmartIdInitialize(int smartIdState);
}
