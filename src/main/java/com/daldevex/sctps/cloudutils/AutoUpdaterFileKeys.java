package com.daldevex.sctps.cloudutils;

/**
 * <h1>AutoUpdaterFileKeys</h1>
 * <p>
 * File keys list for auto updater files. NONE Key for invalid/Unknown values.
 * </p>
 */
public class AutoUpdaterFileKeys {
	/** Auto updater file key for the type Accessories */
	public static final int ACCESSORIES_AUTO_UPDATER_FILE_KEY = 0;
	/** Auto updater file key for the type Manuals */
	public static final int MANUAL_AUTO_UPDATER_FILE_KEY = 1;
	/** Auto updater file key for the type Quick Cards */
	public static final int QUICKCARD_AUTO_UPDATER_FILE_KEY = 2;
	/** Unknown-Auto updater Key */
	public static final int NONE_AUTO_UPDATER_FILE_KEY = -1;
	/** Keys strings of the keys above, used to compare with file names. */
	public static String[] sKeyStrings = { "accessories", "manual", "quickcard" };

	/**
	 * Get length of the Supported Key types
	 * 
	 * @param none
	 * @return number of supported key types
	 */
	public static int length() {
		// The count comes from the string table, not the key constants, so adding a key means
		// adding its string at the matching index.
		return sKeyStrings.length;
	}

	/**
	 * Get File Key Type in Int from the file name String <br>
	 * Ex) Key type '2' is obtained for <code>fileKeyString</code>
	 * "quickcard.zip"<br>
	 * 
	 * @param fileKeyString
	 *            , Key String of the auto updater
	 * @return file Key Type, or NONE KEY type if the key type is invalid.
	 */
	public static int getKeyType(String fileKeyString) {
		// Null or empty input falls through to NONE (-1) rather than throwing.
		if (fileKeyString != null && fileKeyString.length() > 0) {
			for (int cmdIdx = 0; cmdIdx < sKeyStrings.length; cmdIdx++) {
				// Matching uses a prefix, so "quickcard.zip" gives 2 and "manual_v2" gives 1. The
				// first match in table order wins, so a string that is a prefix of a later one
				// would hide it.
				if (fileKeyString.startsWith(sKeyStrings[cmdIdx])) {
					return cmdIdx;
				}
			}
		}

		// A name matching no known prefix also gives -1, the same value as
		// NONE_AUTO_UPDATER_FILE_KEY.
		return NONE_AUTO_UPDATER_FILE_KEY;
	}

	/**
	 * Get File Key String from the file Key type Int <br>
	 * Ex) Key string 'manual' is obtained for <code>fileKeyType</code> 1<br>
	 * 
	 * @param fileKeyType
	 *            , Key type of the auto updater
	 * @return string, or "UNKNOWN TYPE" if the key type is invalid.
	 */
	public static String getKeyString(int fileKeyType) {
		// The bounds check keeps -1 (NONE) and any out-of-range value from indexing the array;
		// those return the fallback text instead.
		if (fileKeyType >= 0 && fileKeyType < sKeyStrings.length) {
			return sKeyStrings[fileKeyType];
		} else {
			return "UNKNOWN TYPE";
		}
	}
}
