/*
 * Computes the SHA-1 digest of the input string's default-charset bytes, fed four bytes per
 * update, and prints the digest twice as hex to standard output; nothing is returned.
 */
package com.daldevex.sctps.utils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

public class SecretComputer {


	public static void getSecretKeys(String input) throws Exception{

		MessageDigest md = MessageDigest.getInstance("SHA-1");

		ByteArrayInputStream fis = new ByteArrayInputStream(input.getBytes());

		byte[] dataBytes = new byte[4];

		int nread = 0; 

		while ((nread = fis.read(dataBytes)) != -1) {
			md.update(dataBytes, 0, nread);
		};
		byte[] mdbytes = null;
		mdbytes = md.digest();
		//displays encrypted bytes
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < mdbytes.length; i++)
		{
			// Adding 0x100 forces three hex digits so substring(1) keeps two, e.g. 0x0a gives
			// "10a", then "0a".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		System.out.println("Hex format : " + sb.toString()); 
		StringBuffer hexString = new StringBuffer();
		for (int i=0;i<mdbytes.length;i++) {
			// Unlike the loop above, a byte below 0x10 prints one digit here, e.g. 0x0a gives "a".
			hexString.append(Integer.toHexString(0xFF & mdbytes[i]));
		}
		System.out.println("Hex format : " + hexString.toString()); 

	}

}
