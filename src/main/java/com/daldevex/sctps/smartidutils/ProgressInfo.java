package com.daldevex.sctps.smartidutils;

/**
 * ProgressInfo class holds the progress details reported while
 * locating smart ids
 * 
 *
 */
public class ProgressInfo {

	// New Discovery results labels
	public String mLabels = null;

	// Low Battery message
	public String mLowBatteryText = null;

	// Number of smart Ids located
	public int mLocatedSmartIdCount = -1;

	// Outdated Firmware Info (If any)
	public String mOutdatedFirmwareText;

}
