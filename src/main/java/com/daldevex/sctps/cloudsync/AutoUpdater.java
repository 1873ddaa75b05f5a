package com.daldevex.sctps.cloudsync;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.daldevex.sctps.cloudutils.AutoUpdateListener;
import com.daldevex.sctps.cloudutils.AutoUpdaterFileKeys;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AutoUpdater implements Runnable{
	/**
	 * Date.compareTo returns 0 only for equal times.
	 */
	private static final int DATE_COMPARED_RESULT_SIMILAR = 0;
	private static final String HTTP_GET_REQUEST_KEY = "GET";
	private static final String LAST_MODIFIED_RESPONSE_HEADER_KEY = "Last-Modified";
	private static final int UPDATER_STREAM_BUFFER_SIZE = 1024;
	private static final String PLIST_FILE_EXTENSION = ".plist";
	private static final String DICTIONARY_URL_KEY_ONE = "URL";
	private static final String DICTIONARY_URL_KEY_TWO = "url";
	/**
	 * Must match CLOUD_FILENAME_KEY, because entries are written with this key and read back with
	 * that one during cleanup.
	 */
	private static final String DICTIONARY_FILENAME_KEY = "filename";
	private static final String CLOUD_FILENAME_KEY = "filename";
	
	/**
	 * Counts how many downloaded plist files went on to have their listed files processed
	 */
	static int sSelfInterfaceInstance = 0;
	AutoUpdateListener mAutoUpdateListener = null;
	Context mContext = null;
	
	/**
	 * Constructor
	 * @param context Application Context
	 */
	public AutoUpdater(Context context) {
		this.mContext = context;
	}

	/**
	 * To set the AutoUpdate interactions listener
	 * @param listener the call back listener
	 */
	public void setListener(AutoUpdateListener listener) {
		this.mAutoUpdateListener = listener;
	}

	/**
	 * Starts the Synchronization thread in background
	 */
	public void start() {
		
		// The counter is static and shared by all instances. It is reset before each new pass.
		sSelfInterfaceInstance = 0;
		new Thread(this).start();
	}
	
	/**
	 * Synchronization starting routine, should not be called by the user
	 */
	@Override
	public void run(){
		
		startSync();
	}

	/**
	 * Start the synch:
	 * 1) For each request key, read its url from the local Channel.plist file
	 * 2) Compare the remote and local version of the property list
	 * 3) Download the property list if modified and download the files it lists
	 * 4) Local cleanup.
	 * 5) Report that all requests have been handled.
	 */
	private void startSync() {
		
		JdsuLog.i("AutoUpdate Files", "Auto Updater Synchronization started..");

		//Iterate through the String array and start downloading the plist files
		String[] allKeys = AutoUpdaterFileKeys.sKeyStrings;
		if(allKeys == null || allKeys.length <= 0)
		{
			//Nothing to synchronize, report the end of the process
			JdsuLog.e("AutoUpdate Files", "Synchronization Failed, request array empty");
			// An empty key array still reports 102, so a listener waiting for the end is not left
			// waiting.
			callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(null), 102);
		}
		else
		{
			int counter = 0;
			for(counter = 0; counter < allKeys.length; counter++)
			{
				//Get the request string and start the download
				String request = allKeys[counter];
				JdsuLog.i("AutoUpdate Files", "Update Request for " + request + " in progress...");
				try{
					updateData(request);
				}
				catch(Exception ex)
				{
					//Catch any unknown exception here ---> This will be completely unexpected
					JdsuLog.e("AutoUpdate Files", "Unknown Exception!");
					JdsuLog.dumpException(ex);
					// One failing key is reported as -5 and the loop moves on to the next key.
					callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(request), -5);
				}
			}
			// 102 is sent once after all keys, including those that failed, so the listener learns
			// that the pass has ended.
			callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(null), 102);
		}
	}
	
	/**
	 * Start the file synchronization process.<br>
	 * Reads the url for the key from the Channel.plist file and downloads the property list behind it.<br>
	 * Throws exception.
	 * @param keyName value of this key will extract the corresponding url from the Channel.plist file
	 * @throws Exception if unknown exception found (Unexpected!)
	 */
	private void updateData(String keyName) throws Exception
	{
		if(keyName == null || keyName.length() <= 0)
		{
			JdsuLog.e("AutoUpdate Files", "Update data failed, keyName, empty string found ");
			// An empty or null key is reported as -5 for the key type of that value.
			callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(keyName), -5);
			return;
		}
		
		String url = getUrl(keyName);
		JdsuLog.i("AutoUpdate Files", "Download in progress...., URL -> " + url);
		if(url != null && url.length() > 0)
		{
			int status = downloadPlist(url, keyName);
			//Continue the processing according to the status of the downloading process
			onPlistDownloadComplete(status, keyName, mContext);
		}
		else
		{
			JdsuLog.w("AutoUpdate Files", "Update data failed, unable to fetch the updated url");
			callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(keyName), -5);
		}
	}
	
	/**
	 * Internet connection is required to downloading any plist file.
	 * @param downloadUrl download path
	 * @param keyName file name without extension
	 * @return -5 if any failure occurs
	 *          0 if file downloaded successfully
	 *          100 if no modification found since the last download ---> Synchronized
	 * @throws IOException
	 */
	private int downloadPlist(String downloadUrl, String keyName) throws IOException
	{
		int ret = -5;
		InputStream in = null;
		OutputStream out = null;
		HttpsURLConnection httpsConnection = null;
		try {
			URL downloadLink = null;
			int response_code;
			int totalBytesWritten = 0;
			
			JdsuLog.i("AutoUpdate Files", "Downloading...., url : " + downloadUrl + " File : " + keyName);
			try {
				//Configure the URL Connection and establish the HTTP Connection
				JdsuLog.i("AutoUpdate Files", "Establishing connection to cloud...");
				downloadLink = new URL(downloadUrl);
				httpsConnection = (HttpsURLConnection) downloadLink.openConnection();
				httpsConnection.setRequestMethod(HTTP_GET_REQUEST_KEY);
				httpsConnection.connect();
				JdsuLog.i("AutoUpdate Files", "Connection Established");
				
				// getLastModified gives 0 when the header is absent. An exact millisecond match
				// against the stored date is the only case treated as in sync.
				Date connectionLastModifiedDate = new Date(httpsConnection.getLastModified());
				
				//check past date of last mod, from the shared preference
				//if, no past date found, continue to download
				//otherwise, compare the dates
				//if no change from last mod, return already in sync -> (100)
				//if change from last mod, continue to download the file
				
				Date localModifiedDate  = null;
				// The stored version key is per request, for example "Last-ModifiedForFoo" for key
				// "Foo". An empty value is treated as no stored version.
				String localModifiedDateString  = CloudSyncuUtils.getValueFromSharedPreference(mContext, "Sync_Cloud_Pref", LAST_MODIFIED_RESPONSE_HEADER_KEY + "For" + keyName);
				if(localModifiedDateString != null && localModifiedDateString.length() > 0)
				{
					localModifiedDate = CloudSyncuUtils.convertStringToDate(localModifiedDateString);
					if(localModifiedDate == null)
					{
						JdsuLog.e("AutoUpdate Files", "Parsing Failed, unable to convertStringToDate");
						// Returning here still runs the finally block, which closes the
						// connection.
						return ret;
					}
				}
				else
				{
					JdsuLog.i("AutoUpdate Files", "Status -> First time downloading the files" );
				}
				
				if( (localModifiedDate != null) && 
					(connectionLastModifiedDate.compareTo(localModifiedDate) == DATE_COMPARED_RESULT_SIMILAR))
				{
					JdsuLog.i("AutoUpdate Files", "File not modified, already in synch");
					return 100;
				}
				//<finished> compare dates
				
				JdsuLog.i("AutoUpdate Files", "File modified at server");
				//Do the downloading process now..
				JdsuLog.i("AutoUpdate Files", "Starting synchronization...");
				
				//check response code and inputstream
				response_code = httpsConnection.getResponseCode();
				JdsuLog.i("AutoUpdate Files", "Connection Response Code received : "+response_code);
				// The Last-Modified header string is stored as given, not the parsed date. Any
				// missing piece returns -5 and the version is not stored.
				if(response_code == HttpsURLConnection.HTTP_OK){
					//The last modified time from the server is stored as the version of the file
					Map<String, List<String>> headerFields = httpsConnection.getHeaderFields();
					if(headerFields == null || headerFields.size() <= 0)
					{
						return -5;
					}
					
					List<String> lastModifiedList = headerFields.get(LAST_MODIFIED_RESPONSE_HEADER_KEY);
					if(lastModifiedList == null || lastModifiedList.size() <= 0)
					{
						return -5;
					}
					
					String lastModified = lastModifiedList.get(0);
					if(lastModified == null || lastModified.length() <= 0)
					{
						return -5;
					}
					
					in = httpsConnection.getInputStream();
					//Configure the file write now
					String fileToSaveOn = CloudSyncuUtils.getTempFilesDirPath(mContext);
					if(fileToSaveOn != null && fileToSaveOn.length() > 0)
					{
						// downloadPlistArray reads the list back from this same temp path,
						// tempDir/<key>.plist.
						fileToSaveOn = fileToSaveOn + "/" + keyName + PLIST_FILE_EXTENSION;
						JdsuLog.i("AutoUpdate Files", "Writing file to path -> " + fileToSaveOn);
						out = new FileOutputStream(fileToSaveOn);
						byte data[] = new byte[UPDATER_STREAM_BUFFER_SIZE];
					    int count;
					    while ((count = in.read(data)) != -1) {
					    	out.write(data, 0, count);
					    	totalBytesWritten += count;
					    }
					    JdsuLog.i("AutoUpdate Files", "AutoUpdate Synchronization, Write Completed Successfully");
						JdsuLog.i("AutoUpdate Files", "AutoUpdate Synchronization, Created File => " + fileToSaveOn + " Red Bytes : " + totalBytesWritten);
					    // ret is set only after the whole body is written. The version is stored
					    // after that, so a failed write leaves the previous version in place.
					    ret = 0;
					    
					    //Now if it succeeds..store the version back to shared preference
					    CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref", LAST_MODIFIED_RESPONSE_HEADER_KEY + "For" + keyName, lastModified);
					}
					else
					{
						JdsuLog.i("AutoUpdate Files", "Unable to fetch temporary directory");
						//Don't store the version here..
					}
				}
				else
				{
					JdsuLog.e("AutoUpdate Files", "AutoUpdate Synchronization Failed, Http Response : " + response_code);
				}
			} catch(MalformedURLException mue) {
			    JdsuLog.e("AutoUpdate Files", "Unable to fetch URL, Malfunction Exception");
			    JdsuLog.dumpException(mue);
			} 
		} finally {
		    if (out != null) {
		        out.close();
		    }
		    if (in != null) {
		        in.close();
		    }
		    if (httpsConnection != null) {
		    	httpsConnection.disconnect();
		    }
		}
		//Return the operation status
		return ret; 
	}
	
	/**
	 * Reads the url for the given key from the Channel.plist file in the documents directory
	 * Throws Exception
	 * @param keyUrl fetch the url from the Channel.plist according to the value of keyUrl as key
	 * @return null, if the documents directory could not be read
	 * @throws Exception if the Channel.plist file could not be parsed or the key is missing
	 */
	private String getUrl(String keyUrl) throws Exception{
		
		JdsuLog.i("AutoUpdate Files", "Reading url for " + keyUrl);
		String valueForKey = null;
		
		String docDirectory = CloudSyncuUtils.getDocumentsDirPath(mContext);
		if(docDirectory == null || docDirectory.length() <= 0)
		{
			JdsuLog.e("AutoUpdate Files", "Something went wrong while reading the document directory");
			return valueForKey;
		}
		
		// The documents path is joined without a separator, so it must already end with one. The
		// same holds for documentDirectory + key below.
		docDirectory += "Channel.plist";
		// A root that is not a dictionary throws ClassCastException, which is also reported as -5
		// by startSync.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(docDirectory);
		// The url is looked up as the key name plus "URL", for example "Foo" gives "FooURL".
		String urlKey = keyUrl + DICTIONARY_URL_KEY_ONE;
		NSObject url = rootDict.objectForKey(urlKey);
		
		// A missing key makes url null and throws here. startSync catches that and reports -5 for
		// the request.
		return url.toString();
	}
	
	/**
	 * The status of the plist downloading process is handled here for each request key
	 * Synchronized method
	 * @param status status code of the downloading process
	 * @param keyName request key of the downloaded plist
	 * @param context context for app
	 */
	private synchronized void onPlistDownloadComplete(int status, String keyName, Context context)
	{
		// downloadPlist returns only -5, 100 or 0, so every request reaches one of these cases and
		// gets a callback.
		switch(status)
		{
			case -5:
					callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(keyName), status);
					JdsuLog.i("AutoUpdate Files", "Downloading failed for key : " + keyName);
				break;
				
			case 100:
					callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(keyName), status);
					JdsuLog.i("AutoUpdate Files", "Key : " + keyName + " already in synch with server");
				break;
				
			case 0:
					//Download the files listed in the plist downloaded
					sSelfInterfaceInstance++;
					JdsuLog.e("AutoUpdate Files", "Self interface trigered.....INSTANCE -> " + sSelfInterfaceInstance);
					JdsuLog.e("AutoUpdate Files", "Process parallel thread starts");
					int localFileStatus = downloadPlistArray(keyName, context);
					// The version is cleared on failure so the next sync treats the plist as
					// modified and downloads it again.
					if(localFileStatus == -5)
					{
						clearStoredVersion(keyName, context);
					}
					JdsuLog.e("AutoUpdate Files", "Process parallel thread stops, Status : " + localFileStatus);
					callbackUpdateStatus(AutoUpdaterFileKeys.getKeyType(keyName), localFileStatus);
					JdsuLog.e("AutoUpdate Files", "Synchronization.....Ends here");
				break;
		}
	}
	
	/**
	 * Indicates to the main interface that downloading has been completed or failure or no update need to perform
	 * @param requestType type of this request
	 * @param status status of the downloading process<br>
	 * 100 - No update<br>
	 * 0 - Completed Successfully<br>
	 * -5 - Failed<br>
	 * -6 - Local files don't match the remote list<br>
	 * 102 - All requests handled
	 */
	private void callbackUpdateStatus(int requestType, int status)
	{
		if(mAutoUpdateListener != null)
		{
			mAutoUpdateListener.onAutoUpdateComplete(requestType, status);
		}
	}
	
	/**
	 * Called for each request individually after its plist has been downloaded.<br>
	 * Downloads the listed files which are neither in the documents directory nor in the assets
	 * into Documents/&lt;key&gt;, saves the list of downloaded entries as Documents/&lt;key&gt;.plist
	 * and removes local files which are no longer listed.
	 * 
	 * @return 100 if no new file needed to be downloaded
	 *          0 if files downloaded successfully 
	 *         -5 if failure occurred
	 *         -6 if a local file was not found in the remote list or no local files exist
	 */
	private int downloadPlistArray(String key, Context context)
	{
		int ret = -5;
		
		String tempDirectory = CloudSyncuUtils.getTempFilesDirPath(context);
		if(tempDirectory == null || tempDirectory.length() <= 0)
		{
			JdsuLog.i("AutoUpdate Files", "Unable to fetch temporary directory");
			return ret;
		}
		NSArray plistArray;
		String pathToSearch = tempDirectory + "/" + key + PLIST_FILE_EXTENSION;
		try {
			plistArray = parsePlistFile(pathToSearch);
		} catch (Exception e) {
			JdsuLog.i("AutoUpdate Files", "Exception Found, Unable to fetch plist Array");
			return -5;
		}		
		if(plistArray == null || plistArray.count() <= 0)
		{
			JdsuLog.i("AutoUpdate Files", "Unable to fetch plist Array");
			return -5;
		}
		
		JdsuLog.i("AutoUpdate Files", "Processing Plist for Key : " + key);
		int danglingIndex = 0;
		
		//Iterate over the array
		//Check the documents directory and the assets for the files
		//Download the missing ones into the documents directory
		
		String documentDirectory = CloudSyncuUtils.getDocumentsDirPath(context);
		int total = plistArray.count();
		//Holds the downloaded entries, unused slots are removed
		NSArray tmpChangeArray = new NSArray(total);
		
		for(int counter = 0; counter < total; counter++)
		{
			NSObject anObject = plistArray.objectAtIndex(counter);
			
			// A non-dictionary element throws here. The exception is not caught in this method and
			// reaches startSync, which reports -5.
			NSDictionary entry = (NSDictionary)anObject;
			String remoteURL = null;
			
			//Entries may store the link under either "url" or "URL"
			
			if(entry != null && entry.size() > 0)
			{
				// The lowercase "url" is tried first and "URL" is the fallback. linkKey records
				// which one to remove from the entry.
				NSObject urlObject = entry.objectForKey(DICTIONARY_URL_KEY_TWO);
				remoteURL = urlObject != null ? urlObject.toString() : null;
				String linkKey = DICTIONARY_URL_KEY_TWO;
				if(remoteURL == null || remoteURL.length() <= 0)
				{
					linkKey = DICTIONARY_URL_KEY_ONE;
					urlObject = entry.objectForKey(DICTIONARY_URL_KEY_ONE);
					remoteURL = urlObject != null ? urlObject.toString() : null;
					if(remoteURL == null || remoteURL.length() <= 0)
					{
						JdsuLog.i("AutoUpdate Files", "Continue to next, unable to fetch Remote URL at index -> " + counter);
						// Each skipped entry drops one slot, so tmpChangeArray holds total -
						// danglingIndex slots and counter - danglingIndex is always the slot of
						// the current entry. For example, with 3 entries where entry 0 is skipped
						// and entries 1 and 2 download, entry 0 removes slot 0, and entries 1 and
						// 2 fill slots 0 and 1.
						tmpChangeArray.remove(counter - danglingIndex);
						danglingIndex++;
						continue;
					}
				}

				String fileName;
				
				JdsuLog.i("AutoUpdate Files", "Processing Plist at Index : " + counter + " URL -> " + remoteURL);
				
				//Here Path contains file name too
				if(remoteURL.contains("/"))
				{
					int lastIndex = remoteURL.lastIndexOf("/");
					if(lastIndex < 0)
					{
						//Remove this key from the array and don't save it..
						JdsuLog.i("AutoUpdate Files", "Continue to next, unable to fetch file name from url");
						tmpChangeArray.remove(counter - danglingIndex);
						danglingIndex++;
						continue;
					}
					
					fileName = remoteURL.substring(lastIndex + 1);
				}
				else
				{
					fileName = remoteURL;
				}
				
				if(fileName == null || fileName.length() <= 0)
				{
					JdsuLog.i("AutoUpdate Files", "Continue to next, unable to fetch file name from url");
					tmpChangeArray.remove(counter - danglingIndex);
					danglingIndex++;
					continue;
				}
				
				//Replace the link in the entry with the file name
				entry.remove(linkKey);
				entry.put(DICTIONARY_FILENAME_KEY, fileName);
				
				
				
				boolean existsInDocuments = FileUtils.isFileExistsInDocument(fileName, context);
				boolean existsInAssets = FileUtils.isFileExistInAsset(fileName, context);
				
				// A file found in either place is neither downloaded nor added to the saved list.
				if(existsInDocuments || existsInAssets)
				{
					JdsuLog.i("AutoUpdate Files", "File already exists, Document : " + existsInDocuments + " Assets : " + existsInAssets);
					//Remove this key from the array and don't download
					tmpChangeArray.remove(counter - danglingIndex);
					danglingIndex++;
					continue;
				}
				
				JdsuLog.i("AutoUpdate Files", "File not found in the document directory");
				//Location ------> Directory-> Documents/<key>
				File loc2Save = new File(documentDirectory+key);
				if(!loc2Save.exists())
				{
					//Try to make the directory structure now
					if(!loc2Save.mkdir())
					{
						JdsuLog.i("AutoUpdate Files", "Continue to next, Unable to create the path, " + loc2Save.getAbsolutePath());
						//Remove this key from the array and don't download
						tmpChangeArray.remove(counter - danglingIndex);
						danglingIndex++;
						continue;
					}
				}
				
				
				JdsuLog.i("AutoUpdate Files", "Downloading....Path -> " + loc2Save.getAbsolutePath());
				boolean downloadStatus = false;
				
				try{
					downloadStatus = downloadIndexedFile(remoteURL, fileName, loc2Save.getAbsolutePath());
				}
				catch(IOException io)
				{
					JdsuLog.e("AutoUpdate Files", "IOException Found, Force Continue to next index");
					// The stored version is cleared so the next sync downloads this plist again.
					// The remaining entries are still processed.
					clearStoredVersion(key, context);
					JdsuLog.dumpException(io);
					//Remove this key from the array
					tmpChangeArray.remove(counter - danglingIndex);
					danglingIndex++;
					continue;
				}
				
				if(!downloadStatus)
				{
					JdsuLog.i("AutoUpdate Files", "Continue to next index, Unable to download");
					// Same as the IOException case: clearing the version forces the list to be
					// processed again on the next sync.
					clearStoredVersion(key, context);
					//Remove this key from the array
					tmpChangeArray.remove(counter - danglingIndex);
					danglingIndex++;
					continue;
				}
				
				//File downloaded, keep the modified entry
				tmpChangeArray.setValue(counter-danglingIndex, entry);
			}
			else
			{
				JdsuLog.i("AutoUpdate Files", "Continue to next, dictionary not found at index -> " + counter);
				//Remove this key from the array and don't download
				tmpChangeArray.remove(counter - danglingIndex);
				danglingIndex++;
				continue;
			}
		
		}
		
		//Save the downloaded entries as the local property list file
		try {
			// Every entry was skipped, whether it already existed or failed, so 100 is returned
			// and nothing is saved or cleaned up.
			if(tmpChangeArray == null || tmpChangeArray.count() <= 0)
			{
				JdsuLog.w("AutoUpdate Files", "No Updates Found, Please check Assets/Documents directories");
				return 100;
			}
			
			File pathForPlist = new File(documentDirectory+key+PLIST_FILE_EXTENSION);
			// The file is created only when missing. An existing file is overwritten by saveAsXML.
			if( !pathForPlist.exists() && !pathForPlist.createNewFile())
			{
				JdsuLog.i("AutoUpdate Files", "Something went wrong while creating the path " + pathForPlist);
				return ret; 
			}
			else
			{
				try{
					PropertyListParser.saveAsXML(tmpChangeArray, pathForPlist);
				}
				catch(NullPointerException ne){
					JdsuLog.e("AutoUpdate Files", "NullPointerException, while saving property list as xml");
					JdsuLog.dumpException(ne);
					return ret;
				}
			}
		} catch (IOException e) {
			JdsuLog.e("AutoUpdate Files", "IOException");
			JdsuLog.dumpException(e);
			return ret;
		}
		
		
		//Remove the local files which are not in the downloaded list
		File dir = new File(documentDirectory + key);
		File[] allLocalFiles = dir.listFiles();
		if( allLocalFiles != null && allLocalFiles.length > 0)
		{
			
			for(File localFile : allLocalFiles)
			{
				JdsuLog.i("AutoUpdate Files", "Searching locally, file : " + localFile.getName());
				boolean isMatchFound = false;
				
				String localFileName = localFile.getName();
				for(int counter = 0; counter < tmpChangeArray.count(); counter++)
				{
					NSDictionary entry = (NSDictionary)tmpChangeArray.objectAtIndex(counter);
					// Every saved entry got a filename at the put above, so this lookup finds a
					// value.
					String remoteFileName = entry.objectForKey(CLOUD_FILENAME_KEY).toString();
					JdsuLog.i("AutoUpdate Files", "Cloud file : " + remoteFileName);
					if(localFileName.equals(remoteFileName))
					{
						JdsuLog.i("AutoUpdate Files", "Match Found");
						isMatchFound = true;
						break;
					}
				}
				
				if(!isMatchFound)
				{
					//Remove match from the Directory
					JdsuLog.i("AutoUpdate Files", "File doesn't exist in the server");
					JdsuLog.i("AutoUpdate Files", "Removing locally...");
					boolean removed = localFile.delete();
					JdsuLog.i("AutoUpdate Files", "Removed : " + removed);
					ret = -6;
				}
			}
		}
		else
		{
			// An empty or unreadable Documents/<key> directory gives -6 even though the list was
			// saved.
			return -6;
		}		
		
		// ret is still -5 here unless a file was deleted, so a run with no deletions reports 0.
		return ret == -6 ? ret : 0;
	}
	
	/**
	 * Each and every downloadable content will be downloaded from here
	 * Requires Internet Connectivity
	 * Requires URL of the downloadable content
	 * @param downloadUrl url path to download
	 * @param tmpFileName temporary file identifier
	 * @param downloadLocation location to save the downloaded file
	 * @return true on success, false on failure
	 * @throws IOException failure because IO Exception
	 */
	private boolean downloadIndexedFile(String downloadUrl, String tmpFileName, String downloadLocation) throws IOException
	{
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;
		HttpsURLConnection httpsConnection = null;
		try {
			URL downloadLink = null;
			int response_code;
			int totalBytesWritten = 0;
			JdsuLog.i("AutoUpdate Files", "Downloading indexed file, Path -> " + downloadUrl + " download location -> " + downloadLocation);
			try {
				//Configure the URL Connection and establish the HTTP Connection
				downloadLink = new URL(downloadUrl);
				httpsConnection = (HttpsURLConnection) downloadLink.openConnection();
				httpsConnection.setRequestMethod(HTTP_GET_REQUEST_KEY);
				httpsConnection.connect();
				JdsuLog.i("AutoUpdate Files", "Connection Established");
				//check response code and inputstream
				response_code = httpsConnection.getResponseCode();
				JdsuLog.i("AutoUpdate Files", "Connection Response Code received : "+response_code);
				// A response other than 200 returns false without throwing, and so does a
				// malformed URL.
				if(response_code == HttpsURLConnection.HTTP_OK){
					in = httpsConnection.getInputStream();
					//Create the new file into the specified path
				    String fullPathToFile = downloadLocation + "/" + tmpFileName;
					// An existing file with the same name is overwritten.
					out = new FileOutputStream(fullPathToFile);
					if(in != null && out != null)
					{
					    byte data[] = new byte[UPDATER_STREAM_BUFFER_SIZE];
					    int count;
					    while ((count = in.read(data)) != -1) {
					    	out.write(data, 0, count);
					    	totalBytesWritten += count;
					    }
					    JdsuLog.i("AutoUpdate Files", "Write Completed Successfully");
						JdsuLog.i("AutoUpdate Files", "Created File => " + fullPathToFile + " Red Bytes : " + totalBytesWritten);
					    ret = true;
					}
					else
					{
						JdsuLog.e("AutoUpdate Files", "Stream not open");
					}
				}
			} catch(MalformedURLException mue) {
			    JdsuLog.e("AutoUpdate Files", "Unable to fetch URL, Malfunction Exception");
			    JdsuLog.dumpException(mue);
			} 
		} finally {
		    if (out != null) {
		        out.close();
		    }
		    if (in != null) {
		        in.close();
		    }
		    if (httpsConnection != null) {
		    	httpsConnection.disconnect();
		    }
		}
		//Return the operation status
		return ret; 
	}

	/**
	 * Helper method, parse the plist file in this 
	 * throws Exception
	 * @param filePath path of the plist file
	 * @return the root array of the plist file
	 * @throws Exception if parsing fails
	 */
	private NSArray parsePlistFile(final String filePath) throws Exception
	{
		return (NSArray)PropertyListParser.parse(filePath);
	}

	/**
	 * Clears the stored version of the property list so the next sync processes it again
	 * @param keyName request key of the property list
	 * @param context context for app
	 */
	private void clearStoredVersion(String keyName, Context context)
	{
		// An empty value counts as no stored version in downloadPlist, so the next sync downloads
		// the plist again.
		CloudSyncuUtils.storeValueInPreference(context, "Sync_Cloud_Pref", LAST_MODIFIED_RESPONSE_HEADER_KEY + "For" + keyName, "");
	}
	
	
	//Initiates a clean up process
	public void releaseObjects()
	{
		stopRunningThreads();
		
		// Once the listener is null, callbackUpdateStatus drops any later status from a running
		// pass.
		if(this.mAutoUpdateListener != null)
			mAutoUpdateListener = null;
	}

	private void stopRunningThreads() {
		
	}
}
