package com.daldevex.sctps.videoutils;

/**
 * Callback receiving one of the VideoErrorCodes values once a video update finishes.
 */
public interface VideoUpdateListener{
	
	/**
	 * 
	 * @param status code specifying the result of the video update
	 */
	public void onVideoUpdate(int status);
}
