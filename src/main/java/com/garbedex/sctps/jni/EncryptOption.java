/*
 * Loads the native library when the class initializes and declares one native call returning a
 * string.
 */
package com.garbedex.sctps.jni;

import com.daldevex.sctps.utils.JdsuLog;

public class EncryptOption {

	static {

		System.loadLibrary("nativeSctpsJni");
		JdsuLog.i("Network Utils", "Loaded Library successfully");

	}

	public static native String encryptMobileOption(String version, long r_val);

}
