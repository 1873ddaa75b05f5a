package com.daldevex.sctps.cloudutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldevex.sctps.utils.JdsuLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <h1>CloudSyncuUtils</h1>
 * <p>
 * Class that hold utility Constants and the Methods for the Cloud Synch
 * </p>
 */
public class CloudSyncuUtils {
	/** Operation code for updating the files */
	public static final int UPDATE_FILES = 0;

	/* Shared Preference References */
	/** Name of the shared preference Store. */
	public static final String SHARED_PREF_NAME = "Sync_Cloud_Pref";
	/** Shared preference key for version id */
	public static final String VERSION_ID_KEY = "versionID";
	/** Shared preference key for Signature string */
	public static final String SIGNATURE_KEY = "Signature";
	/** Shared preference key for next update time */
	public static final String NEXT_UPDATE_TIME_KEY = "nextUpdateTime";
	/** Shared preference key for key of Files' Expected Size */
	public static final String EXPECTED_SIZE_KEY = "expectedSize";
	/** Shared preference key for key of File's Current Version */
	public static final String CURRENT_VERSION_KEY = "currentVersion";
	/** Shared preference key to store last channel file modified time */
	public static final String LAST_CHANNEL_MODIFIED_TIME = "lastChannelModifiedTime";

	/** Last Modification time for the Auto Updater Files */
	public static final String LAST_MODIFIED_TIME_FILES = "Last-Modified";

	/**
	 * Function to store a string value to the shared preference. In
	 * android, all the values will be passed as string, and will be converted
	 * to the necessary form before using
	 * 
	 * @param appCxt
	 *            Activity's application Context
	 * @param fileSharedPrefName
	 *            Name of the Shared preference file
	 * @param prefKeyName
	 *            Name of the Preference
	 * @param value
	 *            Value in string format
	 * @return none
	 */
	public static void storeValueInPreference(Context appCxt, String fileSharedPrefName, String prefKeyName, String value) {
		/* Get the Shared Preference Object */
		SharedPreferences sharedPreferences = CloudSyncuUtils.getSharedPreference(appCxt, fileSharedPrefName);
		/* Get the editor for writing data */
		SharedPreferences.Editor prefWriteObject = sharedPreferences.edit();

		/* Remove the existing value if any */
		prefWriteObject.remove(prefKeyName);

		/* Add value to the Shared Preference file */
		prefWriteObject.putString(prefKeyName, value);

		/* Commit preference */
		prefWriteObject.commit();
	}

	/**
	 * Retrieving value of the value of the requested key from the shared
	 * preference.
	 * 
	 * @param appCxt
	 *            Activity's application Context
	 * @param fileSharedPrefName
	 *            Name of the Shared preference file
	 * @param prefKeyName
	 *            Name of the Preference
	 * @return Retrieved value, or an empty string if the key is not stored
	 */
	public static String getValueFromSharedPreference(Context appCxt, String fileSharedPrefName, String prefKeyName) {
		/* Get the Shared Preference Object */
		SharedPreferences sharedPref = CloudSyncuUtils.getSharedPreference(appCxt, fileSharedPrefName);

		// A missing key returns "" rather than null, so callers must test for emptiness, not null.
		return sharedPref.getString(prefKeyName, "");
	}

	/**
	 * Get Shared Preference associated with the App Name
	 * 
	 * @param appCxt
	 *            Activity's application Context
	 * @param sharedPrefName
	 *            Name of the Shared preference file
	 * @return Instance of the Shared Preference Data
	 */
	public static final SharedPreferences getSharedPreference(Context appCxt, String sharedPrefName) {
		/* Get the Shared Preference Object */
		return appCxt.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
	}

	/**
	 * Get Document Directory Path, <br>
	 * the '/Documents/' directory inside the app's files directory is created
	 * if it does not exist.
	 * 
	 * @param appCxt
	 *            Activity Context
	 * @return path of the Documents directory, or NULL if it could not be
	 *         created
	 */
	public static String getDocumentsDirPath(Context appCxt) {
		// Starts true so an existing folder counts as success; only a failed mkdirs makes the
		// method return null.
		boolean isFolderCreated = true;
		// The path ends with a slash; callers concatenate file names directly onto it.
		String documentFolderPath = appCxt.getFilesDir().toString() + "/Documents/";
		File filePath = new File(documentFolderPath);
		/* Verify Whether file is exists */
		if (!filePath.exists()) {
			/* Folder does not exist Create One */
			isFolderCreated = filePath.mkdirs();
		}

		/* Return path upon success else NULL */
		if (isFolderCreated) {
			return documentFolderPath;
		} else {
			// Null is returned only when the folder did not exist and mkdirs failed.
			return null;
		}
	}

	/**
	 * Returns the cache of this application.
	 * 
	 * @param appCxt
	 *            Activity Context
	 * @return path of the cache dir.
	 */
	public static String getTempFilesDirPath(Context appCxt) {
		// Unlike the Documents path, this path has no trailing slash, so callers must add the
		// separator themselves.
		return appCxt.getCacheDir().toString();
	}

	/**
	 * Converts String to date object. String should be in the format <br>
	 * 'dateString' Fri, 22 Nov 2013 09:48:03 GMT
	 * 
	 * @param dateString
	 *            String containing date information
	 * @return Date object or NULL upon failure
	 */
	public static Date convertStringToDate(String dateString) {
		Date date = null;
		if (dateString != null && dateString.length() > 0) {
			// Locale.US is fixed so the English day and month names, such as "Fri" and "Nov",
			// parse whatever the device locale is. The Z pattern accepts the zone, as in "Fri, 22
			// Nov 2013 09:48:03 GMT".
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
			try {
				date = formatter.parse(dateString);
			} catch (ParseException e) {
				JdsuLog.e("Cloud Synch Utils", "String to Date parse Exception");
				JdsuLog.dumpException(e);
				date = null;
			}
		}
		// A null, empty or unparsable input all give null.
		return date;
	}
}
