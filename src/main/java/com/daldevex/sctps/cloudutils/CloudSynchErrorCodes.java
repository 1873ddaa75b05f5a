package com.daldevex.sctps.cloudutils;

/**
 * <h1>CloudSynchErrorCodes</h1>
 * <p>
 * This class holds list of the failure and success codes to be sent to the
 * listener
 * </p>
 */
public class CloudSynchErrorCodes {
	/** When The Channel file is updated successfully */
	public static final int CHANNEL_FILE_UPDATE_SUCCESS = 0;
	/** Channel File not updated, internal errors errors */
	public static final int CHANNEL_FILE_UPDATE_FAILED = -1;
	/** Channel File already in Synch */
	public static final int CHANNEL_FILE_ALREADY_IN_SYNCH = 1;

	/** License File Update Success */
	public static final int LICENSE_FILE_UPDATE_SUCCESS = 0;
	/** License File Update failed, mainly Internal errors */
	public static final int LICENSE_FILE_UPDATE_FAILED = -1;
	/** License uncompression failed */
	public static final int LICENSE_FILE_UNCOMPRESSION_FAILED = -4;
	/** License File Already In Synch */
	public static final int LICENSE_FILE_ALREADY_IN_SYNCH = 100;

	/** Auto Updater Content files update Success */
	public static final int AUTO_UPDATE_FILE_SUCCESS = 0;
	/** Auto Updater Content files update Failed */
	public static final int AUTO_UPDATE_FILE_FAILED = -5;
	/** Auto Updater Content files comparison failed */
	public static final int AUTO_UPDATE_FILE_COMPARISION_FAILED = -6;
	/** Auto Updater Content files Already In Synch */
	public static final int AUTO_UPDATE_FILE_ALREADY_IN_SYNCH = 100;
	/** Synch Thread execution completed. */
	public static final int AUTO_UPDATE_THREAD_EXECUTION_COMPLETED = 102;
}
