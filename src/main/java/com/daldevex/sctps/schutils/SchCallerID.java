/*
 * Fourteen int caller ids, numbered 0 to 13 in declaration order. They have no behaviour here and
 * are told apart only by value, so a new id must use a number not already taken.
 */
package com.daldevex.sctps.schutils;

public class SchCallerID {
		
	public static final int DEVICE_INFO_ACTIVITY_CALLER_ID = 0;
	public static final int DEVICE_WINDOW_CALLER_ID = 1;
	public static final int SELF_REQUEST_STOP_CALLER_ID = 2;
	public static final int SCTPS_INITIALIZER_CALLER_ID = 3;
	public static final int SCH_DAZZLE_TRANSCEIVER = 4;
	public static final int SCHEDULED_EXECUTOR_CALLER_ID = 5;
	public static final int SEND_OPTIONKEY_CALLER_ID = 6;
	public static final int SCH_SMART_ID = 7;
	public static final int SCH_JOB_MANAGER_ID = 8;
	public static final int SCH_SMART_ID_TEST_PROGRESS_ID = 9;
	public static final int SCH_SMART_ID_HOME_SCREEN = 10;
	public static final int SCH_SMART_ID_TEST_TYPE_LISTING = 11;
	public static final int SCH_SMART_ID_DYNAMIC_UI = 12;
	public static final int SCH_SMART_ID_MODEL_CALLER_ID = 13;
	
}
