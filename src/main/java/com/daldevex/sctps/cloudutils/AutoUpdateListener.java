package com.daldevex.sctps.cloudutils;

/**
 * <h1>AutoUpdateListener</h1>
 * <p>
 * Listener registered to notify the Download status of the Auto Update Files.
 * </p>
 */
public interface AutoUpdateListener {
	/**
	 * After successful execution of Auto Update Data, notification will be sent.
	 * 
	 * @param fileKey
	 *            , Type of the File Key Whose file is updated FileKeys are in
	 *            {@linkplain AutoUpdaterFileKeys}
	 * @param status
	 *            , Status of the Operation performed successfully, failure,
	 *            already in synch or executed thread.
	 */
	void onAutoUpdateComplete(int fileKey, int status);
}
