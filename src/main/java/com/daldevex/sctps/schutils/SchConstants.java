/*
 * Byte status codes 0x00 to 0x04 and one shared error flag.
 */
package com.daldevex.sctps.schutils;

public class SchConstants {
	
	/**
	 * Constants defined as byte
	 */
	public static final byte NO_CONNECTION = 0x00;
	public static final byte GOOD_CONNECTION = 0x01;
	public static final byte POOR_CONNECTION = 0x02;
	public static final byte FTP_JOB_UPLOAD_COMPLETED = 0x03;
	public static final byte LED_STATUS_UPDATE = 0x04;
	/**
	 * Mutable, static and process-wide; starts false.
	 */
	public static boolean mCommunicationErrorFlag = false;
}
