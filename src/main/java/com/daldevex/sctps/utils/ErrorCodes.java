/*
 * Groups integer status and result codes as static constants, one block per subsystem, so callers
 * compare returned values against named codes instead of bare numbers. The HNMPS block mixes
 * progress states (0 to 6 and 13) with error conditions (7 to 12 and 14). Values repeat across
 * blocks: 0 is HNMPS_READY, DATABASEE_ERROR_CODE_SUCCESS and MCS_RESULTCODE_COMMANDOK alike, so a
 * code only has meaning together with the subsystem that returned it.
 */
package com.daldevex.sctps.utils;

/**
 * @par Purpose : Defines Error codes.  Use to return specific errors and errors status and codes across interface boundaries.
 * @par Design : defines errors for different modules
 */


public  class ErrorCodes
{
	//HNMPS
	public static final int HNMPS_ERROR_NOPROBE=7;
	public static final int HNMPS_ERROR_PROBENOTREG=8;
	public static final int HNMPS_ERROR_LOTSOFNOISE=9;
	public static final int HNMPS_ERROR_FAILURE=10;
	public static final int HNMPS_ERROR_ERROR=11;
	public static final int HNMPS_READY=0;
	public static final int HNMPS_DISCOVERING=1;
	public static final int HNMPS_SCANNING=2;
	public static final int HNMPS_SCANNETWORK=3;
	public static final int HNMPS_MEASURELOSS=4;
	public static final int HNMPS_CONSTRUCTMAP=5;
	public static final int HNMPS_TESTCOMPLETE=6;
	public static final int HNMPS_ERROR_HOMERUN=12;
	public static final int HNMPS_CANCELLING=13;
	public static final int HNMPS_ERROR_INCOMPATIBLE_FIRMWARE=14;
	
	//Database
	public static final int DATABASEE_ERROR_CODE_SUCCESS=0;
	/**
	 * Declared as long while the other database codes are int, so assigning it to an int variable
	 * needs an explicit cast.
	 */
	public static final long DATABASE_ERROR_CODE_NULL_POINTER=-3;
	public static final int DATABASE_ERROR_CODE_OPERATION_FAILED=-4;
	
	
	/**
	 * Communicator codes are all negative, which keeps them apart from zero and from the positive
	 * HNMPS values.
	 */
	public static final int COMMUNICATOR_ERROR_CODE_OPERATION_FAILED=-1;
	public static final int COMMUNICATOR_ERROR_CODE_OPERATION_COMPLETED=-2;
	public static final int COMMUNICATOR_ERROR_CODE_THREAD_INTERRUPTION=-99;
	
	//MCS Response result codes
    public static final int MCS_RESULTCODE_COMMANDOK                = 0;
    /**
     * MCS failure codes start at 100, so 0 is the only success value in this block.
     */
    public static final int MCS_RESULTCODE_NOCOMMAND                = 100;
    public static final int MCS_RESULTCODE_COMMANDFAILED            = 101;
    public static final int MCS_RESULTCODE_COMMANDNOTFOUND          = 102;
    public static final int MCS_RESULTCODE_SIDREQUIRED              = 103;
	
	
}
