/*
 * Decompresses one file into another through the native library loaded when the class initializes,
 * logging before and after the native call and returning its boolean result unchanged.
 */
package com.garbedex.sctps.jni;

import com.daldevex.sctps.utils.JdsuLog;

public class ASIzpaqDecompresser {
	

	static {

		System.loadLibrary("nativeSctpsJni");
		JdsuLog.i("Network Utils", "Loaded Library successfully");

	}

	public boolean unCompressData(String inputFilePathName, String outPutFilePath) {
		
		JdsuLog.i("Cloud Licencer", "JNI, unCompressData  Starts....");

		boolean isUncompressed = unCompressDataFromFile(inputFilePathName, outPutFilePath);
		
		JdsuLog.i("Cloud Licencer", "JNI, unCompressData  Ends....");
		
		return isUncompressed;
	}
	
	public static native boolean unCompressDataFromFile(String inputFilePathName, String outPutFilePath);

}
