/*
 * Checks that a file's bytes carry a valid SHA1withRSA signature, using a public key built into
 * the class. Inputs and file existence are checked first, then the key is decoded from X.509 form,
 * the whole file is read into memory, and the Base64 signature is decoded and verified. Each
 * checked exception it catches is logged and reported as a false result rather than thrown.
 */
package com.daldevex.sctps.cloudsync;

import com.daldevex.sctps.utils.JdsuLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public class RsaVerification {

	private static final String RSA_FACTORY_KEY = "RSA";
	private static final String SHA_ONE_WITH_RSA_KEY = "SHA1withRSA";
	
	public static boolean verifySignature(String licenseFile, String signature) {
		
		boolean status = false;
		
		JdsuLog.i("Cloud Sync Service", "Signature Verification in progress..." + "LicenseFile -> " + licenseFile + " Signature -> " + signature);
		
		// validating the input params
		if(licenseFile == null || licenseFile.length() <= 0 || signature == null || signature.length() <= 0) {
			JdsuLog.e("Cloud Sync Service", "Verification Failed, Invalid input");
			return status;
		}
		
		//validating the file
		File dbFile = new File(licenseFile);
		if(!dbFile.exists()) {
			JdsuLog.e("Cloud Sync Service", "Verification Failed, License file not found");
			return status;
		}
		
		// X.509 DER-encoded RSA public key
		char[] pKey = new char[]{
				/* RSA_PUBLIC_KEY_PLACEHOLDER */
		};
		
		byte[] writtenBytes = new byte[pKey.length];
		// Each char keeps only its low 8 bits, turning the array into the byte sequence handed to
		// X509EncodedKeySpec.
		for(int i = 0; i < pKey.length; i++) {
			writtenBytes[i] = (byte) (pKey[i] & 0xFF);
		}
		
		X509EncodedKeySpec spec = new X509EncodedKeySpec(writtenBytes);
		PublicKey publicKey = null;
		
		try {
			KeyFactory fact = KeyFactory.getInstance(RSA_FACTORY_KEY);
			if(fact == null) {
				JdsuLog.e("Cloud Sync Service", "Verification Failed, " + "KeyFactory can't be generated for " + RSA_FACTORY_KEY);
				return status;
			}
			publicKey = fact.generatePublic(spec);
			JdsuLog.i("Cloud Sync Service", "Pubic Key Found -> " + publicKey);
			
		} catch (NoSuchAlgorithmException e) {
			JdsuLog.dumpException(e);
			return status;
		} catch (InvalidKeySpecException e) {
			JdsuLog.dumpException(e);
			return status;
		}
		
		
		
		FileInputStream fileInputStream = null; 
		DataInputStream dInput = null;
		
		try {
			
				fileInputStream = new FileInputStream(licenseFile);
				dInput = new DataInputStream(fileInputStream);
				
				//reading file contents in another array
				int fileSize = dInput.available();
				// The buffer is sized from available(); a value of zero or less ends verification
				// with false.
				if(fileSize <= 0) {
					JdsuLog.e("Cloud Sync Service", "Verification Failed, " + "License File size : " + fileSize);
					return status;
				}
				
				byte[] dbFileBytes = new byte[fileSize];
				
				int bytesCount = 0;
				// Reads one byte at a time until available() reports nothing left;
				// readUnsignedByte returns 0 to 255 and the cast restores the signed byte, so 200
				// is stored as -56.
				while(dInput.available() > 0) {
					int ii = dInput.readUnsignedByte();
					dbFileBytes[bytesCount++] = (byte)ii;
				}
				
				// The stored signature is Base64 text; decoding yields the raw signature bytes
				// that verify compares.
				byte[] decodedSignature = Base64.decodeBase64(signature.getBytes());		
				
				try {
					Signature signchk = Signature.getInstance(SHA_ONE_WITH_RSA_KEY);
					signchk.initVerify(publicKey);
					signchk.update(dbFileBytes);
					// A mismatching signature makes verify return false; a malformed one throws
					// SignatureException, which is logged and leaves status false.
					status = signchk.verify(decodedSignature);
					JdsuLog.i("Cloud Sync Service", "Verification Completed, Status -> " + status);
				} catch (SignatureException e) {
					JdsuLog.dumpException(e);
				}
		} catch (IOException e) {
			JdsuLog.dumpException(e);
		} catch (NoSuchAlgorithmException e) {
			JdsuLog.dumpException(e);
		} catch (InvalidKeyException e) {
			JdsuLog.dumpException(e);
			} finally {
			// Closing dInput also closes the wrapped FileInputStream; if closing fails, the result
			// is forced to false even after a successful verify.
			if(dInput != null) {
				try {
					dInput.close();
				} catch (IOException e) {
					JdsuLog.dumpException(e);
					status = false;
				}
			}
		}
		
		return status;
	}
}
