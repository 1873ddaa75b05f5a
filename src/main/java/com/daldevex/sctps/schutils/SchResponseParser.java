/*
 * Turns reply strings from the SCH link into strings, flags, maps and data objects. Simple replies
 * are read by hand-rolled substring scans that find a tag, jump a fixed number of characters past
 * it and cut at the next closing tag. These scans cover job results, FTP settings, Dazzle status,
 * battery, LED, command id and job lists, so they depend on the exact line breaks and indentation
 * of the reply. SmartID replies instead go through getHashMap, which parses the whole property
 * list with dd-plist; typed parsers then copy its entries into DataMap objects, and the status-6
 * map tree is built by a recursive children method. All methods are static and keep no state
 * between calls; the plist-based ones are synchronized on the class, so only one runs at a time.
 */
package com.daldevex.sctps.schutils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfo;
import com.daldevex.sctps.smartid.datamap.DataMapNodeInfoPathElements;
import com.daldevex.sctps.smartid.datamap.DataMapObtainLock;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapRunSmartIDScanStatus6Data;
import com.daldevex.sctps.smartid.datamap.DataMapRunSmartIDScanStatusData;
import com.daldevex.sctps.smartid.datamap.DataMapRunSmartIDScanStatusSmartIDData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusMap;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusProgress;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.utils.JdsuLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only constants and static methods; every result is computed from the method argument
 * alone.
 */
public class SchResponseParser {

	/**
	 * getHashMap requires both markers; any text before the XML prefix is dropped before parsing.
	 */
	public static final String XML_STRING_PREFIX = "<?xml";
	public static final String PLIST_END_TAG = "</plist>";
	/**
	 * getCommandId checks only that this tag is present; it is not used as a search anchor.
	 */
	public static final String REPLY_KEY = "<key>reply</key>";
	/**
	 * Delimits the numeric result value; its length of 10 also enters the start-offset sums of the
	 * result parsers.
	 */
	private static final String KEY_RESULT_END = "</integer>";
	/**
	 * Has no leading '<', so indexOf lands one character into the <key> tag, and every offset sum
	 * built on it counts from there.
	 */
	private static final String KEY_RESULT_START = "key>result</key>";
	/**
	 * Two characters long; the fixed skips assume CRLF line breaks, so a reply with bare LF shifts
	 * every computed start position.
	 */
	private static final String KEY_END_OF_LINE = "\r\n";
	/**
	 * Closes string values; nine characters long, and that length is added into several start
	 * offsets as well as used as the cut point.
	 */
	private static final String KEY_STRING_END = "</string>";
	/**
	 * These full tag strings are also the keys of the map returned by parseFtpResponse, so callers
	 * must look values up with these constants.
	 */
	public static final String KEY_PASSWORD_FTP = "<key>password</key>";
	public static final String KEY_PATH_FTP = "<key>path</key>";
	public static final String KEY_SERVER_FTP = "<key>server</key>";
	public static final String KEY_USERNAME_FTP = "<key>username</key>";
	/**
	 * Like the FTP keys, these tags are both search anchors and the keys of the map returned by
	 * parseDazzleStatus.
	 */
	public static final String KEY_CONNECTION_DAZZLE = "<key>connection</key>";
	public static final String KEY_DEVICE_PRESENT_DAZZLE = "<key>devicepresent</key>";
	public static final String KEY_STATUS_DAZZLE = "<key>status</key>";
	public static final String KEY_SYNCH_DAZZLE = "<key>sync</key>";

	/**
	 * Used only by updateJobObject; the scan starts at this tag's first occurrence inside one job
	 * dictionary.
	 */
	private static final String ACTIVE_RESPONSE_KEY = "<key>active</key>";
	private static final String NEW_LINE_RESPONSE_KEY = "\r\n";

	/**
	 * The opening tag's length of 9 enters the active-flag offset; the closing tag ends the active
	 * and externalPower values.
	 */
	private static final String INTEGER_START_RESPONSE_KEY = "<integer>";
	private static final String INTEGER_END_RESPONSE_KEY = "</integer>";

	/**
	 * The date value runs from a fixed skip past this key up to the first </date> in the reply.
	 */
	private static final String KEY_DATE_TIME_START = "<key>datetime</key>";
	private static final String KEY_DATE_TIME_END = "</date>";

	/**
	 * Result code 0 is the only value the result parsers treat as success; -1 is their starting
	 * value for a result that was never found.
	 */
	private static final int RESULT_CODE_JOB_UPDATE_SUCCESS = 0;
	/**
	 * Only its length of 4 is used, as part of fixed skip distances.
	 */
	private static final String TAB_RESPONSE_KEY = "    ";
	private static final String CANEDIT_RESPONSE_KEY = "<key>cantEdit</key>";
	private static final String EXPORTED_RESPONSE_KEY = "<key>exported</key>";

	private static final String KEY_TAB = "    ";
	/**
	 * Plain words searched in LED and battery replies; the same strings are the keys of the maps
	 * those parsers return.
	 */
	public static final String KEY_ERROR = "Error";
	public static final String KEY_BATT = "Batt";
	public static final String KEY_SYNC = "Sync";
	public static final String KEY_FRAME = "Frame";
	public static final String KEY_BATTERY_PERCENTAGE = "capacity";
	public static final String KEY_EXTERNAL_POWER = "externalPower";
	/**
	 * Selector values for the aCommand argument of parseResponseSmartIDStatusSIDData: 1 reads
	 * percent, 2 reads the map flags.
	 */
	public static final int COMMAND_RG_NO_DIPLEXER = 1;
	public static final int COMMAND_LOCATE_SMART_IDS = 2;
	
	public static final String COMMAND_KEY = "<key>command</key>"; 

	/**
	 * Parse New Job Response
	 * 
	 * <key>reply</key> <array/> <key>result</key> <integer>0</integer>
	 * <key>datetime</key> <date>2011-06-29T10:15:15Z</date>
	 */
	public static String parseNewJobResponse(String aResponse) throws StringIndexOutOfBoundsException, Exception {

		// Returns null for a null, empty or failed reply, an empty string for success without a
		// date, and otherwise the date text with its ISO separators blanked.
		String retVal = null;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			int resultVal = -1;

			if (aResponse.contains(KEY_RESULT_START) && aResponse.contains(KEY_RESULT_END)) {
				// The start is 16 + 10 + 2 + 2 = 30 characters past the match, 14 past the end of
				// the key text, and must skip the line break, indentation and opening <integer>
				// tag; trim removes any leftover whitespace.
				int resultResponseStartIndex = aResponse.indexOf(KEY_RESULT_START) + KEY_RESULT_START.length()
						+ KEY_RESULT_END.length() + KEY_END_OF_LINE.length() + 2;
				// Cut at the first </integer> anywhere in the reply, so the result value must be
				// the first integer element in the text.
				int resultResponseEndIndex = aResponse.indexOf(KEY_RESULT_END);
				String tempString = aResponse.substring(resultResponseStartIndex, resultResponseEndIndex).trim();
				// A non-numeric slice throws NumberFormatException, which the method declares and
				// passes to the caller.
				resultVal = Integer.valueOf(tempString);
			}

			// The date is read only on success; a nonzero or missing result leaves retVal null.
			if ((resultVal == RESULT_CODE_JOB_UPDATE_SUCCESS) && aResponse.contains(KEY_DATE_TIME_START)
					&& aResponse.contains(KEY_DATE_TIME_END)) {

				// Skips 19 + 7 + 2 + 6 = 34 characters from the start of the datetime key, that is
				// 15 past its end, to reach the date text after the opening <date> tag.
				int dateResponseStartIndex = aResponse.indexOf(KEY_DATE_TIME_START) + KEY_DATE_TIME_START.length()
						+ KEY_DATE_TIME_END.length() + KEY_END_OF_LINE.length() + 6;
				int dateResponseEndIndex = aResponse.indexOf(KEY_DATE_TIME_END);
				retVal = aResponse.substring(dateResponseStartIndex, dateResponseEndIndex).trim();
			}

			// An empty string rather than null lets the caller tell a successful reply that
			// carried no date from a failed one.
			if (resultVal == RESULT_CODE_JOB_UPDATE_SUCCESS && retVal == null) {
				retVal = "";
			}

			// Replace the ISO date separators with spaces
			if (retVal != null) {
				// For a value shaped yyyy-MM-ddTHH:mm:ssZ the result is yyyy-MM-dd HH:mm:ss
				// followed by one trailing space, since Z becomes a space and is not removed.
				if (retVal.contains("T")) {
					retVal = retVal.replace('T', ' ');
				}
				if (retVal.contains("Z")) {
					retVal = retVal.replace('Z', ' ');
				}
			}

		}

		return retVal;
	}

	/**
	 * Parse Delete_Export Job Response
	 * 
	 * - Delete <key>reply</key> <array> <key>result</key> <string>Success</string>
	 * 
	 * - Export
	 * 
	 * <key>reply</key> <array/> <key>result</key> <integer>0</integer>
	 * <key>datetime</key> <date>2011-06-29T10:15:15Z</date>
	 */
	public static boolean parseDelete_ExportJobResponse(String aResponse) throws StringIndexOutOfBoundsException,
			Exception {

		// Returns true only when the result decodes to 0, either as an integer or as the string
		// Success; a null or empty reply gives false.
		boolean retVal = false;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			int resultVal = -1;

			// The integer form is checked first, so any reply holding </integer> anywhere is read
			// that way even if its result is a string.
			if (aResponse.contains(KEY_RESULT_START) && aResponse.contains(KEY_RESULT_END)) {
				int resultResponseStartIndex = aResponse.indexOf(KEY_RESULT_START) + KEY_RESULT_START.length()
						+ KEY_RESULT_END.length() + KEY_END_OF_LINE.length() + 2;
				int resultResponseEndIndex = aResponse.indexOf(KEY_RESULT_END);
				String tempString = aResponse.substring(resultResponseStartIndex, resultResponseEndIndex).trim();
				resultVal = Integer.valueOf(tempString);
			} else if (aResponse.contains(KEY_RESULT_START) && aResponse.contains(KEY_STRING_END)) {
				// Delete replies carry the result as <string>Success</string>.
				int resultResponseStartIndex = aResponse.indexOf(KEY_RESULT_START) + KEY_RESULT_START.length();
				// Searches for </string> only after the key, so earlier string values in the reply
				// do not cut the slice short.
				int resultResponseEndIndex = aResponse.indexOf(KEY_STRING_END, resultResponseStartIndex);
				if (resultResponseEndIndex > resultResponseStartIndex) {
					// The slice still starts with the opening <string> tag and whitespace; both
					// are removed before the case-insensitive compare.
					String tempString = aResponse.substring(resultResponseStartIndex, resultResponseEndIndex)
							.replace("<string>", "").trim();
					if (tempString.equalsIgnoreCase("Success")) {
						resultVal = RESULT_CODE_JOB_UPDATE_SUCCESS;
					}
				}
			}

			if (resultVal == RESULT_CODE_JOB_UPDATE_SUCCESS) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Parse Import, Modify, Export Job Response
	 * 
	 * <key>reply</key> <array/> <key>result</key> <integer>0</integer>
	 * <key>datetime</key> <date>2011-06-29T10:15:15Z</date>
	 */
	public static boolean parseResponseSuccess(String aResponse) throws StringIndexOutOfBoundsException, Exception {

		// Same result-integer scan as parseNewJobResponse without the date step: true only for a
		// result of 0, false for null, empty or missing results.
		boolean retVal = false;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			int resultVal = -1;

			if (aResponse.contains(KEY_RESULT_START) && aResponse.contains(KEY_RESULT_END)) {
				// The start lies 30 characters past the key match; an unparsable slice throws to
				// the caller instead of returning false.
				int resultResponseStartIndex = aResponse.indexOf(KEY_RESULT_START) + KEY_RESULT_START.length()
						+ KEY_RESULT_END.length() + KEY_END_OF_LINE.length() + 2;
				int resultResponseEndIndex = aResponse.indexOf(KEY_RESULT_END);
				String tempString = aResponse.substring(resultResponseStartIndex, resultResponseEndIndex).trim();
				resultVal = Integer.valueOf(tempString);
			}

			if (resultVal == RESULT_CODE_JOB_UPDATE_SUCCESS) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Parse FTP settings response (password, path, server, username)
	 */
	public static Map<String, String> parseFtpResponse(String aResponse) throws StringIndexOutOfBoundsException,
			Exception {

		// A null or empty reply yields null; otherwise the map holds only the keys that were
		// found.
		Map<String, String> ftpResponseHashMap = null;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			// Keys are read in the fixed order password, path, server, username, and the reply is
			// cut after each value, so a key that appears before an earlier-read one is no longer
			// found.
			ftpResponseHashMap = new HashMap<String, String>();
			int startIndexValue = -1;
			int endIndexValue = -1;

			if (aResponse.contains(KEY_PASSWORD_FTP)) {
				// Skips 2 + 4 + 9 + 2 = 17 characters past the end of the tag, covering the line
				// break, indentation and opening <string> tag of the standard layout.
				startIndexValue = aResponse.indexOf(KEY_PASSWORD_FTP) + KEY_PASSWORD_FTP.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				// indexOf runs on the remainder, so it is added back to startIndexValue to get an
				// index into the whole reply.
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				ftpResponseHashMap.put(KEY_PASSWORD_FTP, aResponse.substring(startIndexValue, endIndexValue));
				// Dropping everything up to the closing tag makes each later search start after
				// this value.
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}

			if (aResponse.contains(KEY_PATH_FTP)) {
				startIndexValue = aResponse.indexOf(KEY_PATH_FTP) + KEY_PATH_FTP.length() + KEY_END_OF_LINE.length()
						+ KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				ftpResponseHashMap.put(KEY_PATH_FTP, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}

			if (aResponse.contains(KEY_SERVER_FTP)) {
				startIndexValue = aResponse.indexOf(KEY_SERVER_FTP) + KEY_SERVER_FTP.length() + KEY_END_OF_LINE.length()
						+ KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				ftpResponseHashMap.put(KEY_SERVER_FTP, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}

			if (aResponse.contains(KEY_USERNAME_FTP)) {
				startIndexValue = aResponse.indexOf(KEY_USERNAME_FTP) + KEY_USERNAME_FTP.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				ftpResponseHashMap.put(KEY_USERNAME_FTP, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}
		}

		return ftpResponseHashMap;
	}

	/**
	 * Parse Dazzle status response
	 * 
	 * <key>reply</key>
	 <array>
	 <string> 
	 <key>connection</key> 
	 <string>usb_ethernet</string> 
	 <key>devicepresent</key>
	 <string>true</string> 
        <key>status</key> 
        <string>success</string> 
        <key>sync</key> 
        <string>false</string>
     <string>   </string>
      </array> 
      <key>result</key>
	 <integer>true</integer>

	 */
	public static Map<String, String> parseDazzleStatus(String aResponse) throws StringIndexOutOfBoundsException,
			Exception {

		// Works like parseFtpResponse: null for null or empty input, otherwise a map keyed by the
		// tag constants with the raw string values, read in the order connection, devicepresent,
		// status, sync.
		Map<String, String> dazzleStatusMap = null;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			dazzleStatusMap = new HashMap<String, String>();
			int startIndexValue = -1;
			int endIndexValue = -1;

			if (aResponse.contains(KEY_CONNECTION_DAZZLE)) {
				// Each value starts 17 characters past the end of its key and stops at the next
				// </string>; values are not trimmed.
				startIndexValue = aResponse.indexOf(KEY_CONNECTION_DAZZLE) + KEY_CONNECTION_DAZZLE.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				dazzleStatusMap.put(KEY_CONNECTION_DAZZLE, aResponse.substring(startIndexValue, endIndexValue));
				// The reply shrinks after each value, so keys must appear in the order they are
				// read.
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}

			if (aResponse.contains(KEY_DEVICE_PRESENT_DAZZLE)) {
				startIndexValue = aResponse.indexOf(KEY_DEVICE_PRESENT_DAZZLE) + KEY_DEVICE_PRESENT_DAZZLE.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				dazzleStatusMap.put(KEY_DEVICE_PRESENT_DAZZLE, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}

			if (aResponse.contains(KEY_STATUS_DAZZLE)) {
				startIndexValue = aResponse.indexOf(KEY_STATUS_DAZZLE) + KEY_STATUS_DAZZLE.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				dazzleStatusMap.put(KEY_STATUS_DAZZLE, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());

			}
			if (aResponse.contains(KEY_SYNCH_DAZZLE)) {
				startIndexValue = aResponse.indexOf(KEY_SYNCH_DAZZLE) + KEY_SYNCH_DAZZLE.length()
						+ KEY_END_OF_LINE.length() + KEY_TAB.length() + KEY_STRING_END.length() + 2;
				endIndexValue = startIndexValue + aResponse.substring(startIndexValue).indexOf(KEY_STRING_END);
				dazzleStatusMap.put(KEY_SYNCH_DAZZLE, aResponse.substring(startIndexValue, endIndexValue));
				aResponse = aResponse.substring(endIndexValue + KEY_STRING_END.length());
			}
		}

		return dazzleStatusMap;
	}

	/**
	 * Returns capacity and externalPower as integers, with -1 for a value that could not be
	 * parsed; null or empty input returns null.
	 */
	public static Map<String, Integer> parseBatteryStatus(String aCommandResponse)
			throws StringIndexOutOfBoundsException, Exception {
		Map<String, Integer> batteryStatusHashMap = null;

		if ((aCommandResponse != null) && (aCommandResponse.length() > 0)) {

			batteryStatusHashMap = new HashMap<String, Integer>();

			int startIndex = -1;
			int lastIndex = -1;

			String batterySTingPercentage = null;
			String externalPowerString = null;

			if (aCommandResponse.contains(KEY_BATTERY_PERCENTAGE)) {

				// The start is 31 characters past the beginning of the word capacity, which is 8
				// characters long, so 23 characters of tags and whitespace are skipped before the
				// value.
				startIndex = aCommandResponse.indexOf(KEY_BATTERY_PERCENTAGE) + 15 + 8 + 8;
				String temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(KEY_STRING_END);
				batterySTingPercentage = temp.substring(0, lastIndex);
			}

			// Drops the last character of the slice before trimming, so only the text before it is
			// parsed as the capacity.
			batterySTingPercentage = batterySTingPercentage.substring(0, batterySTingPercentage.length() - 1).trim();

			if (aCommandResponse.contains(KEY_EXTERNAL_POWER)) {

				// externalPower is 13 characters and the skip is 37 from its start, leaving 24
				// characters of tags and whitespace before the integer value.
				startIndex = aCommandResponse.indexOf(KEY_EXTERNAL_POWER) + 15 + 8 + 8 + 6;
				String temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(INTEGER_END_RESPONSE_KEY);
				externalPowerString = temp.substring(0, lastIndex).trim();
			}

			int powerIntger = -1;
			int capacityIntger = -1;
			// Both values are parsed in one try block with power first, so a bad or missing power
			// value leaves capacity at -1 as well; Integer.valueOf on null also throws
			// NumberFormatException.
			try {
				powerIntger = Integer.valueOf(externalPowerString);
				capacityIntger = Integer.valueOf(batterySTingPercentage);
			} catch (NumberFormatException exception) {
				JdsuLog.dumpException(exception);
			}

			batteryStatusHashMap.put(KEY_BATTERY_PERCENTAGE, capacityIntger);
			batteryStatusHashMap.put(KEY_EXTERNAL_POWER, powerIntger);

		}

		return batteryStatusHashMap;

	}

	/**
	 * Reads the Batt, Error, Frame and Sync numbers from a semicolon-separated reply into a map;
	 * any value that fails to parse, and every value parsed after it, stays -1.
	 */
	public static Map<String, Integer> parseLedResponse(String aCommandResponse) {

		Map<String, Integer> ledStatusHashMap = null;

		if ((aCommandResponse != null) && (aCommandResponse.length() > 0)) {

			ledStatusHashMap = new HashMap<String, Integer>();
			int startIndex = -1;
			int lastIndex = -1;
			String temp = null;
			String batteryStatus = null;
			String syncStatus = null;
			String errorStatus = null;
			String frameStatus = null;

			if (aCommandResponse.contains(KEY_BATT)) {

				// Skips the key and three more characters; for a reply holding Batt = 3; the start
				// lands on 3 and the value ends at the next semicolon.
				startIndex = aCommandResponse.indexOf(KEY_BATT) + KEY_BATT.length() + 3;
				temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(";");
				// The slice is not trimmed, so a space before the semicolon makes Integer.valueOf
				// fail.
				batteryStatus = temp.substring(0, lastIndex);
			}

			if (aCommandResponse.contains(KEY_ERROR)) {

				// Each key is found by its first occurrence anywhere in the reply, so the word
				// must not appear earlier inside another field.
				startIndex = aCommandResponse.indexOf(KEY_ERROR) + KEY_ERROR.length() + 3;
				temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(";");
				errorStatus = temp.substring(0, lastIndex);
			}

			if (aCommandResponse.contains(KEY_FRAME)) {

				startIndex = aCommandResponse.indexOf(KEY_FRAME) + KEY_FRAME.length() + 3;
				temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(";");
				frameStatus = temp.substring(0, lastIndex);
			}

			if (aCommandResponse.contains(KEY_SYNC)) {

				startIndex = aCommandResponse.indexOf(KEY_SYNC) + KEY_SYNC.length() + 3;
				temp = aCommandResponse.substring(startIndex);
				lastIndex = temp.indexOf(";");
				syncStatus = temp.substring(0, lastIndex);
			}

			int battVal = -1;
			int syncValue = -1;
			int frameVal = -1;
			int errorVal = -1;

			// The parse order is battery, sync, frame, error; the first failure stops the rest, so
			// an unparsable sync value also leaves frame and error at -1.
			try {

				battVal = Integer.valueOf(batteryStatus);
				syncValue = Integer.valueOf(syncStatus);
				frameVal = Integer.valueOf(frameStatus);
				errorVal = Integer.valueOf(errorStatus);

			} catch (NumberFormatException exception) {
				JdsuLog.dumpException(exception);
			}
			ledStatusHashMap.put(KEY_BATT, battVal);
			ledStatusHashMap.put(KEY_ERROR, errorVal);
			ledStatusHashMap.put(KEY_FRAME, frameVal);
			ledStatusHashMap.put(KEY_SYNC, syncValue);
		}

		return ledStatusHashMap;

	}

	/**
	 * Returns 0 for null or empty input, when either the command or reply tag is missing, or when
	 * no command text can be cut; otherwise the id comes from McsCommands.getCommand.
	 */
	public static int getCommandId(String aResponse) throws StringIndexOutOfBoundsException, Exception {

		int retVal = 0;

		if (aResponse != null && aResponse.length() > 0) {

			String command = null;

			if (aResponse.contains(COMMAND_KEY) && aResponse.contains(REPLY_KEY)) {
				// <key>command</key>
				// <string>configuration-file list</string>
				int startIndex = aResponse.indexOf(COMMAND_KEY) + COMMAND_KEY.length() + 4 + KEY_STRING_END.length();
				// The end is the first </string> anywhere in the reply; if that lies before the
				// computed start, the command is treated as missing.
				int endIndex = aResponse.indexOf(KEY_STRING_END);
				if (startIndex < endIndex) {
					command = aResponse.substring(startIndex, endIndex).trim();
				}
			}

			JdsuLog.i("Application Initializer", "command :::: "+command);
			if (command != null && command.length() > 0) {
				retVal = McsCommands.getCommand(command);

			}

		}

		return retVal;
	}

	/**
	 * Parses a complete XML property list with dd-plist and returns its top-level dictionary as a
	 * map; it returns null, after logging, for empty input, for text without both XML markers, or
	 * for an empty dictionary.
	 */
	public static synchronized Map<String, NSObject> getHashMap(String aResponse) throws StringIndexOutOfBoundsException,
			Exception {

		HashMap<String, NSObject> retVal = null;
		if (aResponse != null && aResponse.length() > 0) {
			if (aResponse.contains(XML_STRING_PREFIX) && aResponse.contains(PLIST_END_TAG)) {
				// Text in front of the XML declaration is dropped, since the parser must see the
				// declaration first.
				if (!aResponse.startsWith(XML_STRING_PREFIX) ) {
					int tempIndex = aResponse.indexOf(XML_STRING_PREFIX);
					aResponse = aResponse.substring(tempIndex);
				}

				// Parser errors, and a ClassCastException when the root is not a dictionary,
				// propagate to the caller.
				NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(aResponse.getBytes());
				if (rootDict != null && rootDict.count() > 0) {
					retVal = rootDict.getHashMap();
				}
			} else {
				JdsuLog.e("Application Initializer", "getHashMap: SCH Responce is not proper. Response start \n"
						+ aResponse + "\nResponse end\n");
			}
		} else {
			JdsuLog.e("Application Initializer", "getHashMap: SCH Responce is not proper");
		}
		return retVal;
	}

	/**
	 * Builds a lock result from command, reply.sid and result; a null map, missing key or bad
	 * number throws inside the try, is logged, and the object is returned with only the fields set
	 * before the failure.
	 */
	public static synchronized DataMapObtainLock parseResponseObtainLock(String aResponse) {
		DataMapObtainLock returnVal = new DataMapObtainLock();

		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			// The reply must be a dictionary; a different type throws ClassCastException, which
			// the catch below absorbs.
			val = ((NSDictionary) parsedHashMap.get("reply")).get("sid");
			returnVal.sid = val.toString();

			val = parsedHashMap.get("result");
			// The result is read last, so it is set only when command and sid were both read.
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	/**
	 * Reads command, reply.percent, reply.status and result; any missing key or bad number stops
	 * the copy and the partly filled object is returned after logging.
	 */
	public static synchronized DataMapSmartIDStatusProgress parseResponseSmartIDStatusProgress(String aResponse) {
		DataMapSmartIDStatusProgress returnVal = new DataMapSmartIDStatusProgress();
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");
			// Percent is parsed as an int here, so a fractional value fails; the scan-status
			// parser reads the same key as a double.
			returnVal.percent = Integer.parseInt(temp.get("percent").toString());
			returnVal.status = Integer.parseInt(temp.get("status").toString());

			val = parsedHashMap.get("result");
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	/**
	 * example:
	 * 
	 * { reply = { percent = 0; smartIDs = ( { label = 1; master = 1; } ); status = 1; }; result = 0; }
	 */
	public static synchronized DataMapRunSmartIDScanStatusData parseResponseForRunSmartIDScanStatus2(String aResponse) {
		// Reads command, percent, status, the smartIDs list and result from a scan-status reply
		// such as the example above; on any error the object is returned partly filled.
		DataMapRunSmartIDScanStatusData returnVal = new DataMapRunSmartIDScanStatusData();
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");
			// Parsed as a double, so fractional progress values are accepted.
			returnVal.percent = Double.parseDouble(temp.get("percent").toString());
			returnVal.status = Integer.parseInt(temp.get("status").toString());

			NSArray temp2 = (NSArray) temp.get("smartIDs");
			// The vector is sized to the array count, and one entry is added per dictionary in
			// input order.
			returnVal.smartIDs = new Vector<DataMapRunSmartIDScanStatusSmartIDData>(temp2.count());
			for (int i = 0; i < temp2.count(); i++) {
				NSDictionary element = (NSDictionary) temp2.objectAtIndex(i);
				DataMapRunSmartIDScanStatusSmartIDData sid = new DataMapRunSmartIDScanStatusSmartIDData();
				sid.label = Integer.parseInt(element.get("label").toString());
				// Any value other than the case-insensitive text true gives false.
				sid.master = (element.get("master").toString()).equalsIgnoreCase("true");

				returnVal.smartIDs.add(sid);
			}

			// The top-level result is read after the list, so a bad SmartID entry leaves it unset.
			val = parsedHashMap.get("result");
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	public static synchronized DataMapRunSmartIDScanStatus6Data parseResponseRunSmartIDScanStatus6(String aResponse) {
		// Reads status, the map summary flags, the smartIDs list and result of a status-6 scan
		// reply; as in the other plist parsers, the first missing key stops the copy and the
		// object is returned partly filled.
		DataMapRunSmartIDScanStatus6Data returnVal = new DataMapRunSmartIDScanStatus6Data();
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");
			returnVal.status = Integer.parseInt(temp.get("status").toString());

			// Every map field is required; a missing key throws NullPointerException on toString
			// and ends the copy at that field.
			NSDictionary cFlag = (NSDictionary) temp.get("map");
			returnVal.map = new DataMapSmartIDStatusMap();
			returnVal.map.ambiguousMap = (cFlag.get("ambiguousMap").toString()).equalsIgnoreCase("true");
			returnVal.map.baseOffset = cFlag.get("baseOffset").toString();
			returnVal.map.hasHPNADiplexer = (cFlag.get("hasHPNADiplexer").toString()).equalsIgnoreCase("true");
			returnVal.map.hasNonCoaxElements = (cFlag.get("hasNonCoaxElements").toString())
					.equalsIgnoreCase("true");
			returnVal.map.hasUnknownSplitter = (cFlag.get("hasUnknownSplitter").toString())
					.equalsIgnoreCase("true");
			// Depth and splitter summary are ints; probe count, total units and unit height are
			// parsed as longs.
			returnVal.map.mapDepth = Integer.parseInt(cFlag.get("mapDepth").toString());
			returnVal.map.numProbesInMap = Long.parseLong(cFlag.get("numProbesInMap").toString());
			returnVal.map.splitterFlagSummary = Integer.parseInt(cFlag.get("splitterFlagSummary")
					.toString());
			returnVal.map.totalUnitsHigh = Long.parseLong(cFlag.get("totalUnitsHigh").toString());
			returnVal.map.unitHeight = Long.parseLong(cFlag.get("unitHeight").toString());

			NSDictionary pyramid = (NSDictionary) temp.get("pyramid");

			NSArray temp2 = (NSArray) temp.get("smartIDs");
			returnVal.smartIDs = new Vector<DataMapRunSmartIDScanStatusSmartIDData>(temp2.count());
			// Entries are copied in array order, label as an int and master as a case-insensitive
			// true test.
			for (int i = 0; i < temp2.count(); i++) {
				NSDictionary element = (NSDictionary) temp2.objectAtIndex(i);
				DataMapRunSmartIDScanStatusSmartIDData sid = new DataMapRunSmartIDScanStatusSmartIDData();
				sid.label = Integer.parseInt(element.get("label").toString());
				sid.master = (element.get("master").toString()).equalsIgnoreCase("true");

				returnVal.smartIDs.add(sid);
			}

			val = parsedHashMap.get("result");
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	public static synchronized DataMapSmartIDStatus parseResponseSmartIDStatusRGNoDiplexerStaus6Response(String aResponse) {
		// Fills a full SmartID status from the reply: map flags, the root node with its path
		// elements and recursive children, a two-level pyramid of limit-check results, the SmartID
		// list and the result; any error is logged with a stack dump and the partly filled object
		// is returned.
		DataMapSmartIDStatus returnVal = new DataMapSmartIDStatus();

		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");
			returnVal.status = Integer.parseInt(temp.get("status").toString());

			NSDictionary cFlag = (NSDictionary) temp.get("map");
			returnVal.map = new DataMapSmartIDStatusMap();
			returnVal.map.ambiguousMap = (cFlag.get("ambiguousMap").toString()).equalsIgnoreCase("true");
			returnVal.map.baseOffset = cFlag.get("baseOffset").toString();
			returnVal.map.hasHPNADiplexer = (cFlag.get("hasHPNADiplexer").toString()).equalsIgnoreCase("true");
			returnVal.map.hasNonCoaxElements = (cFlag.get("hasNonCoaxElements").toString())
					.equalsIgnoreCase("true");
			returnVal.map.hasUnknownSplitter = (cFlag.get("hasUnknownSplitter").toString())
					.equalsIgnoreCase("true");
			returnVal.map.mapDepth = Integer.parseInt(cFlag.get("mapDepth").toString());
			returnVal.map.numProbesInMap = Long.parseLong(cFlag.get("numProbesInMap").toString());
			returnVal.map.splitterFlagSummary = Integer.parseInt(cFlag.get("splitterFlagSummary")
					.toString());
			returnVal.map.totalUnitsHigh = Long.parseLong(cFlag.get("totalUnitsHigh").toString());
			returnVal.map.unitHeight = Long.parseLong(cFlag.get("unitHeight").toString());

			// root node
			cFlag = (NSDictionary) cFlag.get("rootNode");
			returnVal.map.rootNode = new DataMapNodeInfo();
			// Every root-node field is required; unlike child nodes, the root reads label and has
			// no optional counters.
			returnVal.map.rootNode.ampCount = Integer.parseInt(cFlag.get("ampCount").toString());
			returnVal.map.rootNode.filterCount = Integer.parseInt(cFlag.get("filterCount").toString());
			returnVal.map.rootNode.height = Integer.parseInt(cFlag.get("height").toString());
			returnVal.map.rootNode.impairmentCount = Integer
					.parseInt(cFlag.get("impairmentCount").toString());
			returnVal.map.rootNode.label = Integer.parseInt(cFlag.get("label").toString());
			returnVal.map.rootNode.level = Integer.parseInt(cFlag.get("level").toString());
			returnVal.map.rootNode.limitCheckCrossoverFailures = Long.parseLong(cFlag.get(
					"limitCheckCrossoverFailures").toString());
			returnVal.map.rootNode.limitCheckFailures = Long.parseLong(cFlag.get("limitCheckFailures")
					.toString());
			returnVal.map.rootNode.nodeType = Integer.parseInt(cFlag.get("nodeType").toString());
			returnVal.map.rootNode.totalCount = Integer.parseInt(cFlag.get("totalCount").toString());
			returnVal.map.rootNode.ymax = Integer.parseInt(cFlag.get("ymax").toString());
			returnVal.map.rootNode.ymin = Integer.parseInt(cFlag.get("ymin").toString());
			returnVal.map.rootNode.ypos = Integer.parseInt(cFlag.get("ypos").toString());

			// pathElement
			returnVal.map.rootNode.pathElements = new Vector<DataMapNodeInfoPathElements>();
			NSArray pathElemenArray = (NSArray) cFlag.get("pathElements");
			// Path elements keep their input order; distance, level and coaxLength are optional
			// and stay as constructed when absent, while elementType is required.
			for (int j = 0; j < pathElemenArray.count(); j++) {
				NSDictionary pathElementData = (NSDictionary) pathElemenArray.objectAtIndex(j);
				DataMapNodeInfoPathElements singlePath = new DataMapNodeInfoPathElements();
				if (pathElementData.containsKey("distance")) {
					singlePath.distance = Long.parseLong(pathElementData.get("distance").toString());
				}
				if (pathElementData.containsKey("level")) {
					// Level is the only path-element value parsed as a float.
					singlePath.level = Float.parseFloat(pathElementData.get("level").toString());
				}
				if (pathElementData.containsKey("coaxLength")) {
					singlePath.coaxLength = Integer.parseInt(pathElementData.get("coaxLength")
							.toString());
				}

				singlePath.elementType = Integer.parseInt(pathElementData.get("elementType")
						.toString());
				returnVal.map.rootNode.pathElements.add(singlePath);
			}
			// children
			NSArray children = (NSArray) cFlag.get("children");
			// Hands the root's children array to the recursive builder, which always gives the
			// root a fresh children vector, empty when the array is.
			SchResponseParser.parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(returnVal.map.rootNode,
					children);

			// Pyramid
			NSDictionary level = (NSDictionary) temp.get("pyramid");
			// Outer keys of the pyramid map to inner maps from keys to nodes; both levels are
			// stored in HashMaps, so the order of the reply's keys is not kept.
			returnVal.pyramid = new HashMap<String, HashMap<String, DataMapPyramidNode>>();

			String[] sIDLocatedLevel1 = level.allKeys();
			for (int i = 0; i < sIDLocatedLevel1.length; i++) {

				NSDictionary sIDLocatedLevel1ConnectedTo = (NSDictionary) level.get(sIDLocatedLevel1[i]);
				String[] sIDLocatedLevel2 = sIDLocatedLevel1ConnectedTo.allKeys();

				HashMap<String, DataMapPyramidNode> level2Map = new HashMap<String, DataMapPyramidNode>();
				for (int j = 0; j < sIDLocatedLevel2.length; j++) {
					DataMapPyramidNode l2 = new DataMapPyramidNode();
					NSDictionary temp3 = (NSDictionary) sIDLocatedLevel1ConnectedTo.get(sIDLocatedLevel2[j]);
					// Each pyramid node needs failures and a limitChecks array; the checks keep
					// their array order.
					l2.failures = Integer.parseInt(temp3.get("failures").toString());
					NSArray limitChecksArray = (NSArray) temp3.get("limitChecks");
					l2.limitChecks = new Vector<DataMapPyramidNodeLimitChecks>();
					for (int k = 0; k < limitChecksArray.count(); k++) {
						DataMapPyramidNodeLimitChecks temp4 = new DataMapPyramidNodeLimitChecks();
						NSDictionary elementLCData = (NSDictionary) limitChecksArray.objectAtIndex(k);

						// Frequency and level bounds are ints, options a long, and the two names
						// are copied as text.
						temp4.failures = Integer.parseInt(elementLCData.get("failures").toString());
						temp4.maxVal = Integer.parseInt(elementLCData.get("maxVal").toString());
						temp4.maxValFreq = Integer.parseInt(elementLCData.get("maxValFreq").toString());
						temp4.minVal = Integer.parseInt(elementLCData.get("minVal").toString());
						temp4.minValFreq = Integer.parseInt(elementLCData.get("minValFreq").toString());
						temp4.name = (elementLCData.get("name").toString());
						temp4.name2 = (elementLCData.get("name2").toString());
						temp4.options = Long.parseLong(elementLCData.get("options").toString());
						// infoStrings is optional; without it the field stays as constructed
						// instead of becoming an empty vector.
						if (elementLCData.containsKey("infoStrings")) {
							NSArray infoString = (NSArray) elementLCData.get("infoStrings");
							temp4.infoStrings = new Vector<String>();
							for (int l = 0; l < infoString.count(); l++) {
								String temptstr = infoString.objectAtIndex(l).toString();
								temp4.infoStrings.add(temptstr);
							}
						}
						l2.limitChecks.add(temp4);
					}

					// A duplicate inner key would overwrite the earlier node, but dictionary keys
					// are unique in a parsed plist.
					level2Map.put(sIDLocatedLevel2[j], l2);
				}
				returnVal.pyramid.put(sIDLocatedLevel1[i], level2Map);
			}

			NSArray smartIDs = (NSArray) temp.get("smartIDs");
			// Each SmartID entry requires all ten fields; the four flags are true only for the
			// case-insensitive text true.
			returnVal.smartIDs = new Vector<DataMapSmartIDStatusSID>(smartIDs.count());
			for (int i = 0; i < smartIDs.count(); i++) {
				NSDictionary element = (NSDictionary) smartIDs.objectAtIndex(i);
				DataMapSmartIDStatusSID sid = new DataMapSmartIDStatusSID();
				sid.calDate = element.get("calDate").toString();
				sid.incompatibleFirmware = (element.get("incompatibleFirmware").toString())
						.equalsIgnoreCase("true");
				sid.ingressLevel = Integer.parseInt(element.get("ingressLevel").toString());
				sid.label = Integer.parseInt(element.get("label").toString());
				sid.lowBattery = (element.get("lowBattery").toString()).equalsIgnoreCase("true");
				sid.mapped = (element.get("mapped").toString()).equalsIgnoreCase("true");
				sid.master = (element.get("master").toString()).equalsIgnoreCase("true");
				sid.outdatedFirmware = Integer.parseInt(element.get("outdatedFirmware").toString());
				sid.serialNo = Integer.parseInt(element.get("serialNo").toString());
				sid.verName = element.get("verName").toString();

				returnVal.smartIDs.add(sid);
			}

			val = parsedHashMap.get("result");
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			// The cause and stack-trace array are concatenated into the message, and dumpException
			// then logs the full exception.
			JdsuLog.e("Sch Response Parser", "Exception " + e.getCause() + e.getStackTrace());
			JdsuLog.dumpException(e);
		}

		return returnVal;
	}

	/**
	 * Builds a fresh children vector on node from aChildren, recursing into each child's own
	 * children, so the depth of recursion equals the depth of the tree; exceptions go to the
	 * caller.
	 */
	public static synchronized void parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(DataMapNodeInfo node,
			NSArray aChildren) {

		node.children = new Vector<DataMapNodeInfo>();
		for (int i = 0; i < aChildren.count(); i++) {
			// Elements must be dictionaries; another type throws ClassCastException out through
			// every level of recursion.
			NSDictionary childData = (NSDictionary) aChildren.objectAtIndex(i);
			DataMapNodeInfo singleNode = new DataMapNodeInfo();

			singleNode.ampCount = Integer.parseInt(childData.get("ampCount").toString());
			// epCount, flags, numOutputs, splitCount and type are optional and keep their
			// constructed values when missing; the other fields are required.
			if (childData.containsKey("epCount")) {
				singleNode.epCount = Integer.parseInt(childData.get("epCount").toString());
			}

			singleNode.filterCount = Integer.parseInt(childData.get("filterCount").toString());
			if (childData.containsKey("flags")) {
				singleNode.flags = Integer.parseInt(childData.get("flags").toString());
			}

			singleNode.height = Integer.parseInt(childData.get("height").toString());
			singleNode.impairmentCount = Integer.parseInt(childData.get("impairmentCount").toString());
			singleNode.level = Integer.parseInt(childData.get("level").toString());
			singleNode.limitCheckCrossoverFailures = Long.parseLong(childData.get(
					"limitCheckCrossoverFailures").toString());
			singleNode.limitCheckFailures = Long.parseLong(childData.get("limitCheckFailures").toString());
			singleNode.nodeType = Integer.parseInt(childData.get("nodeType").toString());
			if (childData.containsKey("numOutputs")) {
				singleNode.numOutputs = Long.parseLong(childData.get("numOutputs").toString());
			}
			if (childData.containsKey("splitCount")) {
				singleNode.splitCount = Integer.parseInt(childData.get("splitCount").toString());
			}

			singleNode.totalCount = Integer.parseInt(childData.get("totalCount").toString());
			if (childData.containsKey("type")) {
				// type is parsed as a long even though nodeType beside it is an int.
				singleNode.type = Long.parseLong(childData.get("type").toString());
			}

			singleNode.ymax = Integer.parseInt(childData.get("ymax").toString());
			singleNode.ymin = Integer.parseInt(childData.get("ymin").toString());
			singleNode.ypos = Integer.parseInt(childData.get("ypos").toString());

			// pathElement
			singleNode.pathElements = new Vector<DataMapNodeInfoPathElements>();
			// Path elements follow the same rules as the root's: three optional values and a
			// required elementType.
			NSArray pathElemenArray = (NSArray) childData.get("pathElements");
			for (int j = 0; j < pathElemenArray.count(); j++) {
				NSDictionary pathElementData = (NSDictionary) pathElemenArray.objectAtIndex(j);
				DataMapNodeInfoPathElements singlePath = new DataMapNodeInfoPathElements();
				if (pathElementData.containsKey("distance")) {
					singlePath.distance = Long.parseLong(pathElementData.get("distance").toString());
				}
				if (pathElementData.containsKey("level")) {
					singlePath.level = Float.parseFloat(pathElementData.get("level").toString());
				}
				if (pathElementData.containsKey("coaxLength")) {
					singlePath.coaxLength = Integer.parseInt(pathElementData.get("coaxLength")
							.toString());
				}

				singlePath.elementType = Integer.parseInt(pathElementData.get("elementType")
						.toString());
				singleNode.pathElements.add(singlePath);
			}
			// The child is attached before its subtree is parsed, so a failure deeper down leaves
			// this node in the tree with an incomplete subtree.
			node.children.add(singleNode);
			// Every child must carry a children array, even an empty one, or count throws
			// NullPointerException.
			NSArray children = (NSArray) childData.get("children");
			int count = children.count();

			// Recursion happens only for a non-empty array, so a leaf's children field is left as
			// constructed rather than set to an empty vector.
			if (count > 0) {
				SchResponseParser.parseResponseSmartIDStatusRGNoDiplexerStaus6ResponseChildren(singleNode, (NSArray) childData
						.get("children"));
			}
		}

	}

	public static synchronized DataMapSmartIDStatus parseResponseSmartIDStatusSIDData(String aResponse, int aCommand) {

		// Shares one result type across two commands: aCommand 1 reads percent, 2 reads the map
		// flags, and any other value reads neither; status, smartIDs and result are always read.
		DataMapSmartIDStatus returnVal = new DataMapSmartIDStatus();
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");
			returnVal.command = val.toString();

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");

			returnVal.status = Integer.parseInt(temp.get("status").toString());

			if (aCommand == SchResponseParser.COMMAND_RG_NO_DIPLEXER) {
				// Percent is parsed as an int for this command.
				returnVal.percent = Integer.parseInt(temp.get("percent").toString());
			}

			if (aCommand == SchResponseParser.COMMAND_LOCATE_SMART_IDS) {
				// Only the map's summary fields are read here; the node tree, path elements and
				// pyramid are not filled.
				NSDictionary cFlag = (NSDictionary) temp.get("map");
				returnVal.map = new DataMapSmartIDStatusMap();
				returnVal.map.ambiguousMap = (cFlag.get("ambiguousMap").toString()).equalsIgnoreCase("true");
				returnVal.map.baseOffset = cFlag.get("baseOffset").toString();
				returnVal.map.hasHPNADiplexer = (cFlag.get("hasHPNADiplexer").toString()).equalsIgnoreCase("true");
				returnVal.map.hasNonCoaxElements = (cFlag.get("hasNonCoaxElements").toString()).equalsIgnoreCase("true");
				returnVal.map.hasUnknownSplitter = (cFlag.get("hasUnknownSplitter").toString()).equalsIgnoreCase("true");
				returnVal.map.mapDepth = Integer.parseInt(cFlag.get("mapDepth").toString());
				returnVal.map.numProbesInMap = Long.parseLong(cFlag.get("numProbesInMap").toString());
				returnVal.map.splitterFlagSummary = Integer.parseInt(cFlag.get("splitterFlagSummary").toString());
				returnVal.map.totalUnitsHigh = Long.parseLong(cFlag.get("totalUnitsHigh").toString());
				returnVal.map.unitHeight = Long.parseLong(cFlag.get("unitHeight").toString());

				NSDictionary pyramid = (NSDictionary) temp.get("pyramid");
			}

			NSArray temp2 = (NSArray) temp.get("smartIDs");
			// Each entry requires the same ten fields as in the full status parser, in array
			// order.
			returnVal.smartIDs = new Vector<DataMapSmartIDStatusSID>(temp2.count());
			for (int i = 0; i < temp2.count(); i++) {
				NSDictionary element = (NSDictionary) temp2.objectAtIndex(i);
				DataMapSmartIDStatusSID sid = new DataMapSmartIDStatusSID();
				sid.calDate = element.get("calDate").toString();
				sid.incompatibleFirmware = (element.get("incompatibleFirmware").toString()).equalsIgnoreCase("true");
				sid.ingressLevel = Integer.parseInt(element.get("ingressLevel").toString());
				sid.label = Integer.parseInt(element.get("label").toString());
				sid.lowBattery = (element.get("lowBattery").toString()).equalsIgnoreCase("true");
				sid.mapped = (element.get("mapped").toString()).equalsIgnoreCase("true");
				sid.master = (element.get("master").toString()).equalsIgnoreCase("true");
				sid.outdatedFirmware = Integer.parseInt(element.get("outdatedFirmware").toString());
				sid.serialNo = Integer.parseInt(element.get("serialNo").toString());
				sid.verName = element.get("verName").toString();

				returnVal.smartIDs.add(sid);
			}

			val = parsedHashMap.get("result");
			returnVal.result = Integer.parseInt(val.toString());

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	public static synchronized DataMapSmartIDPathData parseResponseSmartIDSweep(String aResponse) {
		// Reads the rx, tx and type ints and the freqs and levels arrays of a sweep reply; the
		// command entry is fetched, but no field of the result holds it.
		DataMapSmartIDPathData returnVal = new DataMapSmartIDPathData();
		try {
			Map<String, NSObject> parsedHashMap = SchResponseParser.getHashMap(aResponse);

			NSObject val = parsedHashMap.get("command");

			NSDictionary temp = (NSDictionary) parsedHashMap.get("reply");
			returnVal.rx = Integer.parseInt(temp.get("rx").toString());
			returnVal.tx = Integer.parseInt(temp.get("tx").toString());
			returnVal.type = Integer.parseInt(temp.get("type").toString());

			NSArray freqs = (NSArray) temp.get("freqs");
			// Each array is sized from its own count, so freqs and levels can differ in length;
			// both are copied element by element as ints.
			returnVal.freqs = new int[freqs.count()];
			NSArray levels = (NSArray) temp.get("levels");
			returnVal.levels = new int[levels.count()];

			for (int i = 0; i < freqs.count(); i++) {
				returnVal.freqs[i] = Integer.parseInt((freqs.objectAtIndex(i)).toString());
			}

			for (int i = 0; i < levels.count(); i++) {
				returnVal.levels[i] = Integer.parseInt((levels.objectAtIndex(i)).toString());
			}

		} catch (Exception e) {
			JdsuLog.e(e.getClass().getSimpleName(), e.getMessage());
		}

		return returnVal;
	}

	/**
	 * Parse job list response; each job is a <dict> inside the <array>.
	 */
	public static List<JobData> parseJobListResponse(String aCommandResponse) {

		// Returns null when the reply has no <array> or no </array>; otherwise a list with one
		// JobData per dictionary, in reply order.
		List<JobData> jobList = null;

		if (aCommandResponse.contains("<array>")) {

			int rUuidStartIndex = aCommandResponse.indexOf("<array>");
			if (aCommandResponse.contains("</array>")) {

				int rUuidEndIndex = aCommandResponse.indexOf("</array>");
				// Only the text from the first <array> up to the first </array> is scanned; the
				// closing tag itself is excluded.
				String temp = aCommandResponse.substring(rUuidStartIndex, rUuidEndIndex);
				// The count of closing dict tags fixes how many dictionaries the loop below cuts
				// out.
				int numberOfObject = numberOfObjects(temp);

				jobList = new ArrayList<JobData>();
				String temp1 = temp;
				for (int i = 0; i < numberOfObject; i++) {

					// Each slice runs from the next <dict> up to, but not including, its </dict>.
					int rUuidStartIndex1 = temp1.indexOf("<dict>");
					int rUuidEndIndex1 = temp1.indexOf("</dict>");

					JobData job = updateJobObject(temp1.substring(rUuidStartIndex1, rUuidEndIndex1));

					if (job != null) {
						jobList.add(job);
					}
					// Moves past the seven characters of </dict> so the next pass starts at the
					// following dictionary.
					temp1 = temp1.substring(rUuidEndIndex1 + 7);
				}
			}
		}

		return jobList;
	}

	/**
	 * Counts occurrences of </dict> that do not overlap by cutting the string after each match;
	 * null or empty input counts 0.
	 */
	private static int numberOfObjects(String aCommandResponse) {

		int count = 0;
		if (aCommandResponse != null && aCommandResponse.length() > 0) {
			while (aCommandResponse.contains("</dict>")) {
				// Seven is the length of </dict>, so each pass continues just after the tag it
				// found.
				int lastIndex = aCommandResponse.indexOf("</dict>") + 7;
				aCommandResponse = aCommandResponse.substring(lastIndex);
				count++;
			}
		}
		return count;
	}

	/**
	 * Builds one JobData from a single dictionary slice by fixed-offset scans; a field whose key
	 * is missing stays null, and its JobData field is left as constructed or set to null.
	 */
	private static JobData updateJobObject(String aCommandResponse) {

		int startIndex = -1;
		int endIndex = -1;
		String temp = null;

		String active = null;
		String ban = null;
		String cantEdit = null;
		String exported = null;
		String modifiedDate = null;
		String ticketName = null;
		String uuid = null;

		if (aCommandResponse.contains(ACTIVE_RESPONSE_KEY)) {

			// The start is 17 + 2 + 9 + 4 + 11 = 43 characters past the beginning of the active
			// key, 26 past its end.
			startIndex = aCommandResponse.indexOf(ACTIVE_RESPONSE_KEY) + ACTIVE_RESPONSE_KEY.length()
					+ NEW_LINE_RESPONSE_KEY.length() + INTEGER_START_RESPONSE_KEY.length() + TAB_RESPONSE_KEY.length()
					+ 11;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf(INTEGER_END_RESPONSE_KEY);
			active = temp.substring(0, endIndex).trim();
		}

		// Matches the first occurrence of the text ban anywhere in the slice and skips 34
		// characters from its start to the value, which ends at the next </string>.
		if (aCommandResponse.contains("ban")) {

			startIndex = aCommandResponse.indexOf("ban") + "ban".length() + 15 + 8 + 8;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf(KEY_STRING_END);
			ban = temp.substring(0, endIndex).trim();
		}

		if (aCommandResponse.contains(CANEDIT_RESPONSE_KEY)) {
			// Starts 10 characters past the end of the key; the slice ends at the next '/>', so it
			// holds a self-closing boolean element that is later tested with contains.
			startIndex = aCommandResponse.indexOf(CANEDIT_RESPONSE_KEY) + CANEDIT_RESPONSE_KEY.length()
					+ NEW_LINE_RESPONSE_KEY.length() + TAB_RESPONSE_KEY.length() + 4;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf("/>");

			cantEdit = temp.substring(0, endIndex).trim();
		}

		if (aCommandResponse.contains(EXPORTED_RESPONSE_KEY)) {
			startIndex = aCommandResponse.indexOf(EXPORTED_RESPONSE_KEY) + EXPORTED_RESPONSE_KEY.length()
					+ NEW_LINE_RESPONSE_KEY.length() + TAB_RESPONSE_KEY.length() + 4;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf("/>");
			exported = temp.substring(0, endIndex).trim();
		}

		// The value starts 37 characters past the beginning of the word modified and ends at the
		// next </date>; as in parseNewJobResponse, T and Z become spaces.
		if (aCommandResponse.contains("modified")) {
			startIndex = aCommandResponse.indexOf("modified") + 6 + 15 + 8 + 8;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf(KEY_DATE_TIME_END);
			modifiedDate = temp.substring(0, endIndex);

			if (modifiedDate.contains("T")) {
				modifiedDate = modifiedDate.replace('T', ' ');
			}
			if (modifiedDate.contains("Z")) {
				modifiedDate = modifiedDate.replace('Z', ' ');
			}

		}

		if (aCommandResponse.contains("ticket")) {
			// Matches the first occurrence of ticket, skips 37 characters from its start and cuts
			// at the next </string>; the name is not trimmed.
			startIndex = aCommandResponse.indexOf("ticket") + "ticket".length() + 15 + 8 + 8;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf(KEY_STRING_END);
			ticketName = temp.substring(0, endIndex);
		}

		if (aCommandResponse.contains("uuid")) {
			// uuid is 4 characters, and the skip of 35 from its start lands on the value inside
			// its string element; the result is not trimmed.
			startIndex = aCommandResponse.indexOf("uuid") + 6 + 15 + 8 + 6;
			temp = aCommandResponse.substring(startIndex);
			endIndex = temp.indexOf(KEY_STRING_END);
			uuid = temp.substring(0, endIndex);
		}

		JobData job = new JobData();
		// Short.valueOf on null or non-numeric text throws NumberFormatException, which is
		// swallowed, leaving mActive as constructed.
		try {
			job.mActive = Short.valueOf(active);
		} catch (NumberFormatException exception) {

		}
		try {

			job.mBan = ban;

		} catch (NumberFormatException exception) {

		}
		// The flag is inverted: cantEdit true stores 0 and false stores 1; if neither word
		// appears, mCanEdit keeps its constructed value.
		if (cantEdit != null && cantEdit.contains("true")) {
			job.mCanEdit = 0;
		} else if (cantEdit != null && cantEdit.contains("false")) {
			job.mCanEdit = 1;
		}
		// exported is stored directly, true as 1 and false as 0.
		if (exported != null && exported.contains("true")) {
			job.mExported = 1;
		} else if (exported != null && exported.contains("false")) {
			job.mExported = 0;
		}

		// The pattern matches the date after T and Z were blanked; the trailing space from Z is
		// ignored, since parse(String) does not need the whole text.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = null;
		try {
			// An unparsable date is printed and leaves mModifiedDate null.
			date = dateFormat.parse(modifiedDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		job.mTicket = ticketName;

		job.mModifiedDate = date;
		job.mUuid = uuid;

		return job;
	}

	/**
	 * Same check as parseResponseSuccess: true only when the first integer after the result key is
	 * 0, false for null or empty input; a non-numeric value throws to the caller.
	 */
	public static boolean parseOptionKeyResponse(String aResponse) throws StringIndexOutOfBoundsException,
	Exception {

		boolean retVal = false;

		if ((aResponse != null) && (aResponse.length() > 0)) {

			int resultVal = -1;

			if (aResponse.contains(KEY_RESULT_START) && aResponse.contains(KEY_RESULT_END)) {
				// Starts 30 characters past the key match and ends at the first </integer> in the
				// reply.
				int resultResponseStartIndex = aResponse.indexOf(KEY_RESULT_START) + KEY_RESULT_START.length()
						+ KEY_RESULT_END.length() + KEY_END_OF_LINE.length() + 2;
				int resultResponseEndIndex = aResponse.indexOf(KEY_RESULT_END);
				String tempString = aResponse.substring(resultResponseStartIndex, resultResponseEndIndex).trim();
				resultVal = Integer.valueOf(tempString);
			}

			if (resultVal == RESULT_CODE_JOB_UPDATE_SUCCESS) {
				retVal = true;
			}
		}

		return retVal;
	}
}
