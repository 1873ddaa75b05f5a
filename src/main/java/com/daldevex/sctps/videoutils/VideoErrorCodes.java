package com.daldevex.sctps.videoutils;

public class VideoErrorCodes {
	
	/**
	 * Error code returned when video update fails
	 */
	public static final int VIDEO_UPDATE_FAILED = -1;
	/**
	 * Status code reported when the video update completes; failure uses -1, so a listener can
	 * test the sign.
	 */
	public static final int VIDEO_UPDATE_SUCCESS = 0;
}
