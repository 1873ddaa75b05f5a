/*
 * Turns MCS command ids into command names and builds the plist XML text sent for a command. The
 * int constants are indexes into commandString, so getCommand and getCommandString convert between
 * the two. Each getCommandWithXmlHeaderFooter joins four parts in a fixed order: header, body,
 * command name, footer. getXmlBody ends by opening the command's string element, and getXmlFooter
 * closes it, so the name must come between them.
 */
package com.daldevex.sctps.schutils;

import java.util.Iterator;
import java.util.Map;

public class McsCommands {
	public static final int NONE_MCS_COMMAND = 0;
	public static final int JOB_LIST_MCS_COMMAND = 1;
	public static final int BATTERY_STATUS_MCS_COMMAND = 2;
	public static final int ADD_JOB_MCS_COMMAND = 3;
	public static final int DELETE_JOB_MCS_COMMAND = 4;
	public static final int EDIT_JOB_MCS_COMMAND = 5;
	public static final int MARK_JOB_EXPORTED_MCS_COMMAND = 6;
	public static final int FTP_CONFIG_MCS_COMMAND = 7;
	public static final int ACTIVATE_JOB_MCS_COMMAND = 8;
	public static final int ENABLE_DAZZLE_MCS_COMMAND = 9;
	public static final int GET_DAZZLE_STATUS_MCS_COMMAND = 10;
	public static final int CONFIG_DAZZLE_MCS_COMMAND = 11;
	public static final int QUERY_LED_STATUS_MCS_COMMAND = 12;
	public static final int SEND_OPTION_KEY_MCS_COMMAND = 13;
	public static final int SMART_ID_OBTAIN_LOCK_MCS_COMMAND = 14;
	public static final int SMART_ID_START_SMART_ID_COMMAND = 15;
	public static final int SMART_ID_RUN_SMART_ID_TEST_COMMAND = 16;
	public static final int SMART_ID_SMART_ID_STATUS_COMMAND = 17;
	public static final int SMART_ID_SMART_ID_SWEEP_COMMAND = 18;
	public static final int SMART_ID_RELEASE_LOCK_COMMAND = 19;
	public static final int SMART_ID_RESTART_SMART_ID_COMMAND = 20;
	public static final int SMART_ID_RUN_SMART_ID_SCAN_COMMAND = 21;
	public static final int SMART_ID_CANCEL_COMMAND = 22;
	public static final int SMART_ID_SAVE_BINARY_FILE = 23;
	public static final int SMART_ID_SAVE_TO_JOB = 24;
	public static final int GET_JOB_MCS_COMMAND = 25;
	/**
	 * Each name's position must equal its constant's value, with 26 names for ids 0 to 25;
	 * inserting or reordering a name shifts every id after it.
	 */
	public static String[] commandString = { "NONE", "jobList","queryBatteryStatus", 
		"newJob", "deleteJob", "editJob", "markJobExported", "FTPconfig", 
		"activateJob", "enableDazzle", "getDazzleStatus", 
		"configDazzle", "queryLedStatus","sendOptionKey","obtainLock", "startSmartID", "runSmartIDTest", "smartIDStatus",
		"smartIDSweep", "releaseLock", "restartSmartID", "runSmartIDScan","smartIDCancel","smartIDSaveBinaryFile", "smartIDSaveToJob", "getJob"};

	public static int getCommand(String command) {
		
		if (command != null && command.length() > 0) {
			
			for (int commandIndex = 0; commandIndex < commandString.length; 
					commandIndex++) {
				// The match is by prefix, and the first hit in array order wins, so any text that
				// starts with "deleteJob" gives 4.
				if (command.startsWith(commandString[commandIndex])) {
					return commandIndex;
				}
			}
			return NONE_MCS_COMMAND;
			
		}
		// Null or empty input gives the same NONE_MCS_COMMAND as input that matches no name, so
		// callers cannot tell the two cases apart.
		return NONE_MCS_COMMAND;
	}

	public static String getCommandString(int type) {
	
		// An out-of-range id gives the text "UNKNOWN TYPE" rather than an exception.
		if (type >= 0 && type < commandString.length) {
			return commandString[type];
		} else {
			return "UNKNOWN TYPE";
		}
	}
	
	public static String getCommandWithXmlHeaderFooter(int type, Map<String,String> commandBodyHashMap) {
		
		if (type >= 0 && type < commandString.length) {
			// This form always sends sid 0.
			return getXmlHeader() + getXmlBody(commandBodyHashMap) + commandString[type] + getXmlFooter();
		} else {
			return "UNKNOWN TYPE";
		}
	}
	
	public static String getCommandWithXmlHeaderFooter(int type, Map<String,String> commandBodyHashMap, String sid) {
		
		if (type >= 0 && type < commandString.length) {
			return getXmlHeader() + getXmlBody(commandBodyHashMap) + commandString[type] + getXmlFooter(sid);
		} else {
			return "UNKNOWN TYPE";
		}
	}
	
	public static String getCommandWithXmlHeaderFooter(int type, Map<String,String> commandBodyHashMap, String sid ,int time) { 
		if (type >= 0 && type < commandString.length) {
			// The command string is closed early so that a time entry can follow; its string
			// element is then closed by the footer, so time 30 gives "<string>30</string>".
			return getXmlHeader() + getXmlBody(commandBodyHashMap) + commandString[type] + "</string>\n"
					+ "\t<key>time</key>\n"+ "\t<string>"+time+ getXmlFooter(sid);
		} else {
			return "UNKNOWN TYPE";
		}
	}
	public static String getXmlFooter(String sid) {
		
		// The sid text is written into the integer element exactly as passed.
		return "</string>\n"
				+"\t<key>sid</key>\n"
				+"\t<integer>" + sid + "</integer>\n"+"</dict>\n</plist>\n";
		
	}
	
	public static String getXmlFooter() {
		
		return "</string>\n"
				+"\t<key>sid</key>\n"
				+"\t<integer>0</integer>\n"+"</dict>\n</plist>\n";
		
	}
	
	public static String getXmlBody(Map<String,String> commandBodyHashMap) {
		
		// The args key is always written; a null or empty map gives an empty "<dict/>".
		String ret = "<dict>\n\t<key>args</key>\n";
		if (commandBodyHashMap != null && commandBodyHashMap.size() > 0 ) {
			
			Iterator<Map.Entry<String, String>> iterator = commandBodyHashMap.entrySet().iterator();
			
			ret += "<dict>\n"; 
			
			// Entries are written in the map's own iteration order.
			while (iterator.hasNext()) {
				
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Keys and values are XML-escaped so that "<", ">" or "&" keep the XML well formed.
				ret += "\t<key>" + escapeXml(key) + "</key>\n" +
					   "\t<string>" + escapeXml(value) + "</string>\n";
			}
			
			ret += "</dict>\n" + "\t<key>command</key>\n" +
				   "\t<string>";
			return ret;
			
		} else {
			ret += "\t<dict/>\n\t<key>command</key>\n" +
				   "\t<string>";
				   
			return ret;
		}
	}
	
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The ampersand is replaced first, so the "&" inside the "&lt;" and "&gt;" added
		// afterwards is not escaped a second time. A null input gives null, which string
		// concatenation then writes as the text "null".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public static String getXmlHeader() {
		// Opens the plist element; the footer closes both the dict and the plist.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
				+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n";
	}
}
