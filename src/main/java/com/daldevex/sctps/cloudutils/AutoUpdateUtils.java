package com.daldevex.sctps.cloudutils;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <h1>AutoUpdateUtils</h1>
 * <p>
 * Utils file for reading array from "Documents" folder.
 * </p>
 */
public class AutoUpdateUtils {
	/** Plist file name prefix */
	private static final String ASSET_FILE_PREFIX = "initial";
	/** Plist file extension name */
	private static final String PLIST_FILE_EXTENSION = ".plist";

	/**
	 * Function to read the Data Array from the Tab's plist files <br>
	 * Path: 'Documents' Folder of App. Path <br>
	 * 
	 * @param tabName
	 *            , Name of the tab to read the data array
	 * @param context
	 *            , Context to use
	 * @return Data Array (from Documents folder, copied from asset), 'NULL' in
	 *         failure case
	 */
	public synchronized static NSArray getDataArray(String tabName, Context context) {
		// Synchronized on the class, so two tabs are never read or copied at the same time and an
		// asset copy cannot race a parse of the same file.
		JdsuLog.i("Update Files", "Reading data array.... Tab : " + tabName);

		NSArray dataArray = null;

		/*
		 * Documents folder is used for storing values locally.
		 */
		if (tabName != null && tabName.length() > 0 && context != null) {
			// The returned path already ends with a slash, so the tab name is appended directly to
			// form "<files>/Documents/<tab>.plist".
			String documentDirectorPath = CloudSyncuUtils.getDocumentsDirPath(context);
			if (documentDirectorPath != null && documentDirectorPath.length() > 0) {
				try {
					/*
					 * Obtain path of the selected tab's plist file in the
					 * Document directory
					 */
					File tabPlistFile = new File(documentDirectorPath + tabName + PLIST_FILE_EXTENSION);
					/* Verify the Availability of Plist file in Document folder */
					if (tabPlistFile.exists()) {
						/* Load the Document and read data array object */
						try {
							// The cast assumes the plist root is an array; a root of any other
							// type throws ClassCastException, which the outer Exception handler
							// turns into a null result.
							dataArray = (NSArray) PropertyListParser.parse(tabPlistFile);
						} catch (IndexOutOfBoundsException e) {
							/*
							 * Parsing failed, log the error and continue
							 * without a data array.
							 */
							JdsuLog.i("Update Files", "(NSArray) PropertyListParser.parse, IndexOutOfBoundsException");
							JdsuLog.i("Update Files", "class : " + e.getClass());
							JdsuLog.i("Update Files", "Message : " + e.getMessage());
							JdsuLog.i("Update Files", "class : " + e.getCause());
							JdsuLog.dumpException(e);
							dataArray = null;
						} catch (NullPointerException e) {
							JdsuLog.i("Update Files", "(NSArray) PropertyListParser.parse, NullPointerException");
							JdsuLog.dumpException(e);
							dataArray = null;
						}
					} else {
						/*
						 * if file is not available in the document folder,
						 * copy the file from assets to document folder.
						 */
						JdsuLog.i("Update Files", "Plist for Tab : " + tabName
								+ " doesn't exist in the document directory, Checking assets...");
						InputStream assetInputStream = null;
						// The asset name carries the "initial" prefix, so tab "manual" reads asset
						// "initialmanual.plist" but is saved as "manual.plist". A missing asset
						// throws IOException and the method returns null.
						assetInputStream = context.getAssets().open(ASSET_FILE_PREFIX + tabName + PLIST_FILE_EXTENSION);

						/* Coping the Contents of Asset File to Documents File */
						dataArray = (NSArray) PropertyListParser.parse(assetInputStream);
						try {
							// The parsed asset is written to the Documents folder so later calls
							// take the exists() branch and read the local copy instead of the
							// asset.
							PropertyListParser.saveAsXML(dataArray, tabPlistFile);
						} catch (IndexOutOfBoundsException e) {
							/* Saving failed, log the error and return NULL */
							JdsuLog.i("Update Files", "PropertyListParser.saveAsXML, IndexOutOfBoundsException");
							JdsuLog.i("Update Files", "class : " + e.getClass());
							JdsuLog.i("Update Files", "Message : " + e.getMessage());
							JdsuLog.i("Update Files", "class : " + e.getCause());
							JdsuLog.dumpException(e);
							// Returning here skips the close below, so the asset stream stays open
							// on this path.
							return null;
						} catch (NullPointerException e) {
							JdsuLog.i("Update Files", "PropertyListParser.saveAsXML, NullPointerException");
							JdsuLog.dumpException(e);
							return null;
						}

						/* Close the Stream */
						if (assetInputStream != null) {
							// The stream is closed only after a successful save; an exception
							// thrown before this line leaves it open.
							assetInputStream.close();
						}
					}
				} catch (IOException e) {
					JdsuLog.i("Update Files", "IOException");
					JdsuLog.dumpException(e);
					dataArray = null;
				} catch (Exception e) {
					JdsuLog.i("Update Files", "Exception");
					JdsuLog.dumpException(e);
					dataArray = null;
				}
			} else {
				JdsuLog.e("AutoUpdate Files", "Unable to read document directory");
			}
		} else {
			JdsuLog.e("AutoUpdate Files", "Operation Failed, Empty tab name");
		}
		// Null is returned on every failure path, including empty tab name, missing directory,
		// parse errors and save errors, so callers must check for null.
		return dataArray;
	}
}
