/*
 * Builds a 12-byte challenge, returned as lowercase hex, from a 4-bit permission value and a
 * hex-encoded 8-byte key. generateChallenge sets bits in the 10-byte optionArray through
 * setOptionBit, decodes the key, then createChallenge fills challengeRaw. Both arrays are instance
 * fields, and optionArray is only ever OR-ed into, so bits from earlier calls on the same instance
 * stay set.
 */
package com.daldevex.sctps.utils;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TpsOptionGenerator 
{
	public byte[] optionArray;
	public byte[] challengeRaw;
	/**
	 * The decoded key is 8 bytes, so the hex input must hold at least 16 characters.
	 */
	public static int OPTION_HARDWARE_KEY_LENGTH = 8; 
	public static int OPTION_OPTIONS_LENGTH = 10;
	public static int OPTION_OPTIONS_USED_LENGTH = 10;
	public static int OPTION_CHALLENGE_LENGTH = 12;
	
	public TpsOptionGenerator()
	{
		optionArray = new byte[OPTION_OPTIONS_USED_LENGTH]; 
		challengeRaw = new byte[OPTION_CHALLENGE_LENGTH];
	}
		
	public String generateChallenge( int permission, byte[] hardwareKey )
	{
		String result = null;
		
		// Only 0 through 15 are accepted; anything else returns null and leaves both arrays
		// untouched.
		if ( !(permission < 0 || permission >= 0x10) )
		{
			// Permission bits 0..3 map to option ids 49..52. Example: permission 5 sets ids 48, 49
			// and 51, so optionArray[6] becomes 0x0b.
			if ( (permission & 0x01) > 0 )
			{
				setOptionBit(platformoptions.REMOTE_OPTION_BIT0.getStatusCode());
			}
			if ( (permission & 0x02) > 0 ){
				setOptionBit( platformoptions.REMOTE_OPTION_BIT1.getStatusCode() );
			}
			if ( (permission & 0x04) > 0 ){
				setOptionBit( platformoptions.REMOTE_OPTION_BIT2.getStatusCode() );
			}
			if (( permission & 0x08) > 0 ){
				setOptionBit( platformoptions.REMOTE_OPTION_BIT3.getStatusCode() );
			}
			
			//the mobile option flag is always set
			setOptionBit( platformoptions.NEED_SET_MOBILE_OPTION.getStatusCode()  );
			
		 		
			//decode the hex string key into raw bytes
			byte[] hardwareKeyArray =  new byte[OPTION_HARDWARE_KEY_LENGTH];
			
			int x =0;
			int y = 0;			
			
			String str = "0123456789abcdef";
			while( x< hardwareKeyArray.length )
			{
				// Each character pair gives one byte, and only lowercase hex digits are found by
				// indexOf. Example: "1f" gives 1*16 + 15 = 31.
				byte a =(byte) ((str.indexOf(hardwareKey[y])*16 )+ (str.indexOf( hardwareKey[y+1] ))) ;
				hardwareKeyArray[x] =a;
				x++;
				y+=2;
				
			}
			
			createChallenge( optionArray, hardwareKeyArray );
			String hex = bytesToHexString(challengeRaw);
			result = hex;
		}
		
		
		return result;
	}
	
	public String bytesToHexString( byte[] bytes )
	{
		StringBuilder sb = new StringBuilder();
	    for(byte b : bytes)
	        sb.append(String.format("%02x", b & 0xff));
	    return sb.toString();
	}
	
	void createChallenge( byte[] originalOptions, byte[] hardwareKey )
	{
		byte[] sumArray = new byte[ OPTION_OPTIONS_LENGTH ];		
		byte[] crc;
		
		int x =0;
		int y =0;
		int k=0;
		int m =0;
		
		// Bytes 0..9 start as the plain option bytes, so the CRC below covers them before any key
		// mixing.
		for( k=0; k<OPTION_OPTIONS_USED_LENGTH ; k++){
			challengeRaw[k] = originalOptions[k];
		}
		
		//sum of three consecutive key bytes for each option byte
		for(x =0; x<OPTION_OPTIONS_USED_LENGTH; x++)
    	{
       		sumArray[x] =0;
       		for (y =0; y<3; y++){
       			// The sum wraps around the key: option byte 7 adds key bytes 7, 0 and 1, and the
       			// result overflows modulo 256.
       			m = (x +y) % OPTION_HARDWARE_KEY_LENGTH;
       			sumArray[x] += hardwareKey[m];
       		
       		}
    	}
		
		//add crc16 to the options array - 2 bytes
       byte[] toCrc = Arrays.copyOf(challengeRaw, OPTION_OPTIONS_USED_LENGTH);
       
       crc = calculateCrc16( toCrc, OPTION_OPTIONS_USED_LENGTH ); 
       
       ByteBuffer buf = ByteBuffer.wrap(crc);
       
       
       Log.d("TPSOptionGenerator", "crc : " + Integer.toHexString( buf.getChar()) );
       
       System.arraycopy(crc, 0, challengeRaw, OPTION_OPTIONS_USED_LENGTH, crc.length);
       
       //add key sums
       for(x =0; x<OPTION_OPTIONS_USED_LENGTH; x++)
       {
    	   
    	   challengeRaw[x] += sumArray[x];
       }
       
       //rotate each, using the last byte of the challenge as selector
      
       for(x =0; x<OPTION_OPTIONS_USED_LENGTH; x++)
       {
       		// The rotation amount comes from byte 11, the low CRC byte, which the add and rotate
       		// steps never change because they only touch bytes 0..9.
       		challengeRaw[x]=ROR(challengeRaw[x], ( challengeRaw[OPTION_CHALLENGE_LENGTH-1] % 8 ));   		
       }
       
       
       //final xor with hardware key
       for(x=0; x<OPTION_CHALLENGE_LENGTH; x++){
       		challengeRaw[x] ^= hardwareKey[x%OPTION_HARDWARE_KEY_LENGTH];
       }
       
	}
	
	byte ROR( byte b, int shift)
	{
		// Bits shifted out at the bottom move to the top: for 0x01 and shift 1, high is 0x80 and
		// low is 0, giving 0x80.
		byte high = (byte) (( 0xff & b) << (Byte.SIZE - shift) );
		byte low = (byte) (b >> shift);
		byte result = (byte) (high | low);
		
		return result;
	}
	
	void setOptionBit( int optionsId )
	{
		byte mask = 0x01;
		// Option id maps to byte id/8, bit id%8, so id 51 sets bit 3 of byte 6; ids of 80 or more
		// fall outside the 10-byte array.
		int whichbyte = optionsId / 8;
		mask = (byte) (mask << ( optionsId % 8 ));
		optionArray[whichbyte]|= mask;
	}
	
	byte[] calculateCrc16(byte[] rawMessage, int length)
	{
		char crc      = 0x0000;
		
		for(int i = 0; i < rawMessage.length; i++)
		{
		    // Each step swaps the bytes of the running value, then mixes in one message byte with
		    // shifts and XORs instead of a lookup table.
		    crc = (char) (crc << 8 | crc >> 8);
		    crc ^= rawMessage[i];
		    crc ^= (crc & 0xFF) >> 4;
		    crc ^= (crc << 8) << 4;
		    crc ^= ((crc & 0xFF) << 4) << 1;
		}
		
		ByteBuffer b = ByteBuffer.allocate(2);
		byte[] result = b.putChar(crc).array();
		
		return result;
		}
	
	
	
}
