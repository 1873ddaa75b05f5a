/*
 * Protocol constants shared by the VNC classes: RFB version strings, security type and
 * authentication result codes, key direction flags, and numeric message type codes for both
 * directions. Message type values are matched against bytes read from or written to the socket, so
 * changing one changes what is sent or recognised.
 */
package com.daldevex.sctps.communication.vnc;

public class SCTPSConstants {

	//Protocol constants
	public static final String VERSION_3_3 = "RFB 003.003\n";
	public static final String VERSION_3_7 = "RFB 003.007\n";
	public static final String VERSION_3_8 = "RFB 003.008\n";
	public static final int SECURITY_TYPE_INVALID = 0;
	public static final int SECURITY_TYPE_NONE = 1;
	public static final int SECURITY_TYPE_VNC_AUTHENTICATION = 2;
	
	//Client Response Messages constants
	public static final boolean KEY_PRESSED = true;
	public static final boolean KEY_RELEASED = false;
	
	//Server Message constatns
	public static final int VNC_AUTHENTICATION_OK = 0;
	public static final int VNC_AUTHENTICATION_FAILED = 1;
	public static final int VNC_AUTHENTICATION_MANY = 2;
	
	// server connection related constants
	public static final String SERVER_ADDRESS = "192.168.42.1";
	public static final int PORT_NUMBER = 5900;
	
	//Client to server Message Types
	public static final int SET_PIXEL_FORMAT = 0;
	public static final int SET_COLOR_MAP_ENTRIES = 1;
	public static final int TYPE_EVENT = 4;
	public static final int FRAME_BUFFER_UPDATE_REQ = 3;
	public static final int CLICK_EVENT = 5;
	public static final int KEY_EVENT = 4;
	
	//Server to Client Message Types
	public static final int FRAME_BUFFER_UPDATE = 0;
	public static final int SERVER_BELL = 2;
	public static final int SERVER_CUT_TEXT = 3;	
	public static final int JDSUScreenMsg = 198;
	public static final int JDSULEDMsg = 199;

}
