package com.daldevex.sctps.cloudutils;

/**
 * <h1>ChannelUpdateListener</h1>
 * <p>
 * Listener registered to notify the Download status of the Channel file.
 * </p>
 */
public interface ChannelUpdateListener {
	/**
	 * After successful execution of Channel file operation, notification will
	 * be sent.
	 * 
	 * @param updateStatus
	 *            , Status of the Operation performed successfully,
	 *            failure, already in synch or executed thread.
	 */
	public void onChannelStatusUpdate(int updateStatus);
}
