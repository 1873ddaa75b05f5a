/*
 * Looks up the option level stored for a device serial in the license database, gated on an RSA
 * check of the license file against the signature saved in preferences. getInstance lazily creates
 * and returns one shared instance, which holds only the table name.
 */
package com.daldevex.sctps.cloudsync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.database.DatabaseHelper;
import com.daldevex.sctps.utils.JdsuLog;

public class LicenseDbHelper {
	
	final String TABLE_NAME = "options";
	static LicenseDbHelper instance = null;
	
	private LicenseDbHelper(){
		
	}
	
	public static LicenseDbHelper getInstance(){
		if (instance == null)
			instance = new LicenseDbHelper();
		return instance;
	}

	public int getoptionLevelForSerial(Context context, String strSerialNo) {
	
		int optionLevel = -1;
		boolean bSignatureOK = true;
		SQLiteDatabase mDb = null;
		String licenseFullPath = CloudSyncuUtils.getDocumentsDirPath(context) + "license.db";
		String signature = CloudSyncuUtils.getValueFromSharedPreference(context, "Sync_Cloud_Pref", "Signature");		
		
		bSignatureOK = RsaVerification.verifySignature(licenseFullPath, signature);
		// When verifySignature returns false, the level is 0 and the database is never opened.
		if(!bSignatureOK) {
			JdsuLog.i("Cloud Licencer", "Signature verification passed.....  ");
			optionLevel = 0;
		}
		else {
			optionLevel = -1;
			try{
				mDb = DatabaseHelper.openDataBase(context);
				if(mDb != null){
					Cursor cursor = null;
						cursor = mDb.rawQuery("select * from " + TABLE_NAME
								+ " where serial = ?", new String[]{String.valueOf(strSerialNo)});
					if (cursor != null && cursor.moveToFirst()) {
						// Column index 1 is the row's second column, read as text and parsed as an
						// integer.
						optionLevel = Integer.parseInt(cursor.getString(1));
					}
				}
				// A missing row or a stored value of zero or less gives 0; the result stays -1
				// only if an exception, such as a non-numeric column, occurs before this clamp.
				if (optionLevel <= 0)
					optionLevel = 0;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The database is closed on every path through the else branch, including after an
				// exception.
				DatabaseHelper.closedatabase();
			}
		}
		return optionLevel;
	}
}
