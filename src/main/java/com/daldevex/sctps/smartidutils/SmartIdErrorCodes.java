package com.daldevex.sctps.smartidutils;

/**
 Every message between client and server consists of a 1 byte command 
 identifier followed by a response indicator byte. The response indicator 
 indicates if the command succeeded or not. If it succeeded the response byte 
 is 1. If it failed the response byte is man negative value between -128 and -1
 */

public class SmartIdErrorCodes {

	// Indicates that START SMART ID was accepted.
	public static final byte START_SMART_ID_SUCCEDED = 1;
	// Indicates that START SMART ID command failed.
	public static final int START_SMART_ID_FAILED = -1;
	// Indicates that the START SCAN command failed.
	public static final int START_SCAN_FAILED = -3;

	/***************************************************************
	 * Status commands
	 ***************************************************************/

	// module is in an error state
	public static final int FAILED_STATUS_COMMAND_RESPONSE = -2;

	// module is ready for Scans or Find Instructions.
	public static final int READY_STATUS_COMMAND_RESPONSE = 2;

	// module is in the middle of a discovery operation.
	public static final int DISCOVERY_STATUS_COMMAND_RESPONSE = 3;

	// module is in the middle of a scanning operation.
	public static final int SCANNING_STATUS_COMMAND_RESPONSE = 4;

	// Indicates that the last Scan or Find Instructions service was
	// successfully running and has completed
	public static final int TEST_COMPLETE_STATUS_COMMAND_RESPONSE = 5;

	// module is in the middle of constructing a wireless map
	public static final int CONSTRUCT_MAP_STATUS_COMMAND_RESPONSE = 6;

	// module is in the middle of measuring loss
	public static final int MEASURE_LOSS_STATUS_COMMAND_RESPONSE = 7;

	// module is in the middle of scanning for any network that can be
	// connected to.
	public static final int SCAN_NETWORK_STATUS_COMMAND_RESPONSE = 8;

	// model may have valid state returned after ON Command. It may be
	// valid or not
	public static final int MODEL_STATE_ONCOMMAND_RESPONSE = 9;

	// save to job response
	public static final int SAVE_TO_JOB_COMMAND_RESPONSE = 10;

	// module is incompatible with the Android device firmware
	public static final int INCOMPATIBLE_FIRMWARE_STATUS_COMMAND_RESPONSE = -4;

	// a local (emitter) and remote (detector) probe are not present or
	// not registered with the module.
	public static final int PROBES_NOT_REGISTERED_STATUS_COMMAND_RESPONSE = -5;

	// command CANCEL STATUS Cancelling operation
	public static final int CANCELLING_STATUS_COMMAND_RESPONSE = -6;

	// module is currently doing a discovery and shouldn't be reading the
	// battery level since that would interrupt the discovery process
	public static final int HOME_RUN_STATUS_COMMAND_RESPONSE = -7;

	// module is in an un-recoverable error state and must be power-cycled
	// to continue.
	public static final int ERROR_FAILURE_STATUS_COMMAND_RESPONSE = -8;

	// module reported lots of noise
	public static final int LOTS_OF_NOISE_STATUS_COMMAND_RESPONSE = -9;

	// module is not currently attached to a power meter, an active smart
	// ID, and/or a passive smart ID.
	public static final int NO_PROBES_ATTACHED_STATUS_COMMAND_RESPONSE = -10;

	/**
	 * ON Successful but Model not able to Run Test
	 */
	public static final int RUN_TEST_FAILED_COMMAND_RESPONSE = -11;

	/**
	 *  Exception occured when trying to send command
	 */
	public static final int EXCEPTION_COMMAND_RESPONSE = -12;

	/**
	 * The model JSON Validation failed
	 */
	public static final int VALIDATION_FAILED_COMMAND_RESPONSE = -13;

}
