/*
 * Static helpers that build a sorted copy of a Vector with duplicates removed, format a float with
 * a DecimalFormat pattern, and look up a drawable resource id by name.
 */
package com.daldevex.sctps.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Vector;

public class GeneralUtilityMethods {
	
	/**
	 * Insertion sort on each element's toString value, so the result holds Strings only and drops
	 * duplicates: [b, a, b] gives [a, b]. Any exception, such as null input or a null element,
	 * returns null.
	 */
	public static Vector sort(Vector input){
		Vector output=new Vector();
		try{
			for (int X=0; X<input.size(); X++){
				String currentvalue=input.elementAt(X).toString();
				
				int insertPoint;
				
				for (insertPoint=0; insertPoint<output.size(); insertPoint++){
				    // The cast holds because only Strings are ever inserted into output.
				    int comparisonCode=currentvalue.compareTo((String)output.elementAt(insertPoint));
				    
					if (comparisonCode<0){
						
						output.insertElementAt(currentvalue,insertPoint);
						break;
				    }
					else if(comparisonCode==0){
						break;
					}
				}
				// insertPoint reaches the size only when no larger or equal element was found;
				// both break paths leave it below the size.
				if (insertPoint>=output.size()){
					output.addElement(currentvalue);
				}

			}
			return output;
		}
		catch (Exception Excep ){
			Excep.printStackTrace();
		}
	return null;
	}

	
	public static String formattedStringNF(float floatValue, String additionalFmt ) {
		
		JdsuLog.e("Sctps Utils", "Formatting String ..... Value : "+floatValue +" Format : "+additionalFmt);
		String roundedValueString = null;
		try {
			// An invalid pattern throws IllegalArgumentException, and the result falls back to
			// "0.0"; with "0.00", 3.14159 gives "3.14".
			DecimalFormat dcd= new DecimalFormat(additionalFmt);
			roundedValueString = dcd.format((double)floatValue);
		}catch(Exception e) {
			roundedValueString = "0.0";
			JdsuLog.e("Sctps Utils", "Formatting String, Exception Found!" );
			e.printStackTrace();
		}
		return roundedValueString;
	}
	
	public static int getImageResourceIDFromName(String imageName,Context mContext) {
		// The name must omit any file extension; 0 is returned when no drawable with that name
		// exists.
		return mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
	}
}
