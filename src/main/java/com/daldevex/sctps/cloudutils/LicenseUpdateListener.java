package com.daldevex.sctps.cloudutils;

/**
 * <h1>LicenseUpdateListener</h1>
 * <p>
 * Listener registered to notify the Download status of the License file.
 * </p>
 */
public interface LicenseUpdateListener {
	/**
	 * After successful execution of the License file operation, notification
	 * will be sent.
	 * 
	 * @param updateStatus
	 *            , Status of the Operation performed successfully, failure,
	 *            already in synch or executed thread.
	 */
	public void onLicenseUpdate(int updateStatus);
}
