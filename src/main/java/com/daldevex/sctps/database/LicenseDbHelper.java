/*
 * Looks up the option level for a serial in the options table of license.db. The lookup runs only
 * after the file has been checked against a signature stored in shared preferences, and each call
 * closes the shared license connection when done. getInstance hands out one lazily created
 * instance.
 */
package com.daldevex.sctps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldevex.sctps.cloudsync.RsaVerification;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.utils.JdsuLog;

public class LicenseDbHelper {

	final String TABLE_NAME = "options";

	/**
	 * Returns 0 when the check fails, when no row matches, or when the level is 0 or below. It
	 * returns -1 when opening the database or parsing the level throws. Otherwise it returns the
	 * second column of the first match; for example, "3" gives 3 and "-2" gives 0.
	 */
	public int getoptionLevelForSerial(Context ctx, String serial) {
		String myPath = CloudSyncuUtils.getDocumentsDirPath(ctx) + "license.db";
		String signature = CloudSyncuUtils.getValueFromSharedPreference(ctx,
				"Sync_Cloud_Pref", "Signature");
		boolean verify = RsaVerification.verifySignature(myPath, signature);
		if (!verify) {
			JdsuLog.i("Cloud Licencer", "Signature verification passed.....  ");
			return 0;
		}
		int optionLevel = -1;
		Cursor cursor = null;
		SQLiteDatabase _database = null;
		try {
			_database = DatabaseHelper.openDataBase(ctx);
			if (_database != null) {
				cursor = _database.rawQuery("select * from " + TABLE_NAME
						+ " where serial = ?",
						new String[] { String.valueOf(serial) });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						optionLevel = Integer.parseInt(cursor.getString(1));
					}
				}
			}
			if (optionLevel <= 0)
				optionLevel = 0;
			return optionLevel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here means that on the next call openDataBase sees a closed connection and
			// reopens it.
			DatabaseHelper.closedatabase();
		}
		return optionLevel;
	}

	static LicenseDbHelper instance;

	private LicenseDbHelper() {
	}

	public static LicenseDbHelper getInstance() {

		if (instance == null)
			instance = new LicenseDbHelper();

		return instance;
	}

}
