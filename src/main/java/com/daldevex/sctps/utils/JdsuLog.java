package com.daldevex.sctps.utils;

import android.util.Log;

/**
 * A JdsuLog is a public interface used to log information about the module and print the logs into
 * LogCat. Android System is made to have five different type of logs to easily classify the logs
 * and they are i, w, d, e and v. Each of them tells the type of log information and distinguishes
 * from one another through the first initial which indicates the type of log.
 */
public class JdsuLog {

	/**
	 * This log will be used to print out the status of any operation like start
	 * of a thread or sub process completion status or return value of a method
	 * or object status etc. All information regarding subprocess of the
	 * operation which known when we are meddling with logcat
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param logString
	 *            represents the data to be displayed in {@code LogCat}
	 */
	public static void i(String logTag, String logString) {
		// Info output is dropped unless logging is enabled.
		if (InternalSettings.mIsLogsEnabled == true) {
			Log.i(logTag, logString);
		}
	}

	/**
	 * This API call will print out information regarding any verbose tracings
	 * and also it will be called to print out sub-process information and
	 * details of sub-process. Sometimes which is very detailed information
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param logString
	 *            represents the data to be displayed in LogCat
	 */
	public static void v(String logTag, String logString) {
		// Verbose output is dropped unless logging is enabled.
		if (InternalSettings.mIsLogsEnabled == true) {
			Log.v(logTag, logString);
		}
	}

	/**
	 * This API call will print out information regarding any loop holes or any
	 * exception or any negative information regarding the process but it may
	 * not be considered as an exception
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param logString
	 *            represents the data to be displayed in LogCat
	 */
	public static void w(String logTag, String logString) {
		// Warning output is dropped unless logging is enabled.
		if (InternalSettings.mIsLogsEnabled == true) {
			Log.w(logTag, logString);
		}
	}

	/**
	 * This API call will print out information regarding any exception or any
	 * information which is critical and very important to identify the process
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param logString
	 *            represents the data to be displayed in LogCat
	 */
	public static void e(String logTag, String logString) {
		// Errors are always logged, whatever the logging switch.
		Log.e(logTag, logString);
	}

	/**
	 * This API call will print out information regarding any exception or any
	 * information which is critical and very important to identify the process
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param logString
	 *            represents the data to be displayed in LogCat
	 * @param exception
	 *            represents the exception which occurred in the process
	 */
	public static void e(String logTag, String logString, Exception exception) {
		// Passing the exception lets Log print its stack trace.
		Log.e(logTag, logString, exception);
	}

	/**
	 * This API call will print out the exception which occurred in that process
	 * into the LogCat
	 * 
	 * @param logTag
	 *            represents name of the file/zone in which the application is
	 *            currently executing
	 * @param exception
	 *            represents the exception that occurred in the
	 *            particular tag
	 */
	public static void dumpException(String logTag, Exception exception) {
		// Only the exception's toString is logged, not the stack trace. A null exception is logged
		// as "null".
		Log.e(logTag, "" + exception);
	}

	/**
	 * This API call will print out the exception which occurred in the entire
	 * process into the LogCat
	 * 
	 * @param exception
	 *            represents the exception information
	 */
	public static void dumpException(Exception exception) {
		// Uses the fixed tag "Exception", the same as LogUtils.MOD_EXCEPTION.
		Log.e("Exception", "" + exception);
	}
}
