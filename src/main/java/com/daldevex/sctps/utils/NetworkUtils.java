package com.daldevex.sctps.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;

/**
 * This class is used to provide WIFI network related operations to the SCTPS Application
 * 
 */
public class NetworkUtils {
	/**
	 * Connection type codes. They are mutable public fields and are not used in this class.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	/**
	 * Each instance keeps the context it was given and uses it for every later call.
	 */
	Context mContext = null;

	public NetworkUtils(Context context) {
		mContext = context;
	}

	/**
	 * Gets a local {@code InetAddress} to which the device WIFI is connected to
	 * 
	 * @return Local {@code InetAddress} if operation succeeds
	 */
	public InetAddress getLocalIpAddress() {
		// Stays null if reading the Wi-Fi state fails.
		InetAddress localAddress = null;
		// Printed only when logging is enabled.
		JdsuLog.i(LogUtils.NETWORK_LOG_TAG, "Reading Wifi Local Address..");
		
		try {
			// read the IP address of the current WIFI connection
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// WifiInfo returns the address as an int with the first octet in the low byte.
			int intaddr = wifiInfo.getIpAddress();
			// Taking the low byte first gives network order: 0x0100A8C0 becomes 192.168.0.1.
			byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff),
					(byte) (intaddr >> 8 & 0xff),
					(byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
			/* Creates an InetAddress based on the provided byte array */
			localAddress = InetAddress.getByAddress(byteaddr);

		} catch (Exception e) {
			// Uses Log directly, so this line is printed even when logging is disabled.
			Log.e(LogUtils.NETWORK_LOG_TAG,
					"Unable to read wifi address, Exception Found, " + e);
		}
		return localAddress;
	}
}
