/*
 * Keeps a local license database in step with a cloud copy, on a background thread. Each run first
 * batch-uploads the locally stored attempt records to a SimpleDB domain. It then reads the latest
 * database version from a SimpleDB item and compares it with the version saved in shared
 * preferences. When they differ, it downloads the compressed file over HTTPS into the temp
 * directory, saves the new version and decompresses the file into the documents directory with the
 * native decompressor. Results reach an optional listener as integer codes. The SimpleDB client is
 * created lazily in updateData and torn down by abortConnection.
 */
package com.daldevex.sctps.cloudsync;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesResult;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.daldevex.sctps.cloudutils.CloudSynchGlobalDefines;
import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.cloudutils.LicenseUpdateListener;
import com.daldevex.sctps.network.AmazonClientManager;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.JdsuLog;
import com.garbedex.sctps.jni.ASIzpaqDecompresser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance is meant to be started once per sync. The client manager is static, so all
 * instances share one until abortConnection clears it.
 */
public class CloudLicenser implements Runnable
{
	/**
	 * Chunk size for copying the HTTPS body to disk; reads may return fewer bytes than this.
	 */
	private static final int LICENSE_STREAM_BUFFER_SIZE = 1024;
	/**
	 * Each header is looked up in lowercase first, then in capitalized form if the first value is
	 * null or empty.
	 */
	private static final String AMAZON_INFLATED_SIZE_KEY_TYPE_TWO = "X-Amz-Meta-Inflated-Size";
	private static final String AMAZON_INFLATED_SIZE_KEY_TYPE_ONE = "x-amz-meta-inflated-size";
	private static final String AMAZON_VERSION_KEY_TYPE_TWO = "X-Amz-Version-Id";
	private static final String AMAZON_VERSION_KEY_TYPE_ONE = "x-amz-version-id";
	private static final String AMAZON_SIGNATURE_KEY_TYPE_TWO = "X-Amz-Meta-Signature";
	private static final String AMAZON_SIGNATURE_KEY_TYPE_ONE = "x-amz-meta-signature";
	/**
	 * Attribute name read from the SimpleDB item that holds the published database version.
	 */
	private static final String DB_LATEST_VERSION_ATTRIBUTE_KEY = "currentVersion";
	/**
	 * Static, so a manager built by one instance is reused by the next until abortConnection sets
	 * it to null.
	 */
	public static AmazonClientManager mAmazonClientManager = null;
	public AmazonSimpleDBClient mAmazonSimpleDBClient = null;
	public Context mContext = null;
	/**
	 * SimpleDB domain that receives the batch upload of attempt records.
	 */
	String mLogDomainName = "sctpsreport";
	/**
	 * Keyed by device serial number; optionLevel only edits entries already present here.
	 */
	Hashtable<String, Hashtable<String, String>> mAttemptDictionary = new Hashtable<String, Hashtable<String, String>>();
	
	/**
	 * Receives 100, 0, -1 or -4 from updateData, on the worker thread.
	 */
	LicenseUpdateListener mLicenseUpdateListener = null;
	
	public CloudLicenser(Context context)
	{
		mContext = context;
	}
	public void setListener(LicenseUpdateListener listener)
	{
		mLicenseUpdateListener = listener;
	}
	/**
	 * Every call spawns a new thread running updateData, so listener callbacks arrive off the
	 * calling thread.
	 */
	public void start()
	{
		Thread thread = new Thread(this);
		thread.start();
	}
	public void run()
	{
		updateData();
	}
	/**
	 * Order matters: the client must exist before the attempt upload and the version query, and
	 * the upload runs before the version check whatever its outcome.
	 */
	public void updateData()
	{
		JdsuLog.i("Cloud Licneser","Cloud Licenser initialized...");
		// Lazy creation lets a run after abortConnection rebuild both the manager and the client.
		if (mAmazonClientManager == null)
		{
			mAmazonClientManager = new AmazonClientManager();
		}
		if (mAmazonSimpleDBClient == null)
		{
			mAmazonSimpleDBClient = mAmazonClientManager.sdb();
		}
		updateCloudServerForTPSDevices();
	
		//Below method reads the version of the DB
		String latestCloudDBFileVersion = getAmazonDBFileLatestVersion();
		// A null or empty version means the query failed, and that is reported as -1 without any
		// download.
		if (latestCloudDBFileVersion != null && latestCloudDBFileVersion.length() > 0)
		{
			String storedDbCurrentVersion = CloudSyncuUtils.getValueFromSharedPreference(mContext, "Sync_Cloud_Pref", "currentVersion");
			// Only a non-empty stored value equal to the remote one counts as current; a first run
			// with nothing stored always downloads.
			if (storedDbCurrentVersion != null && storedDbCurrentVersion.length() > 0 && storedDbCurrentVersion.equals(latestCloudDBFileVersion))
			{
				// 100: already up to date
				callbackLicenseUpdateStatus(100);
				JdsuLog.i("Cloud Licencer", "license.db, Currently running version is already in synch with server");				
			}
			else
			{
				//Update Licesing DB
				JdsuLog.i("Cloud Licencer", "license Db, Current running version 'is not' in synch with server");
				JdsuLog.i("Cloud Licencer", "license Db, Operation Synching starts here....");
				// The version is appended as a query string so each version has its own URL. With
				// a version of abc, the URL is the base, then license.db?abc.
				String remoteVersionedURL = System.getProperty("sctps.license.url", CloudSynchGlobalDefines.LICENSE_DB_URL) + "license.db" + "?" + latestCloudDBFileVersion;
				JdsuLog.i("Cloud Licencer", "license Db, Remote Version Url => " + remoteVersionedURL);
				boolean isSucceded;
				try 
				{
					isSucceded = downloadLicenseFile(remoteVersionedURL);
				}
				catch (IOException exception) 
				{
					callbackLicenseUpdateStatus(-1);
					JdsuLog.i("Cloud Licencer", "IOException");	
					JdsuLog.dumpException(exception);
					return;
				}
				// A false result covers a non-200 response, missing headers, a missing temp
				// directory or an empty body; all are reported as -1.
				if (!isSucceded)
				{
					callbackLicenseUpdateStatus(-1);
					return;
				}
				// The temp path must match the one downloadLicenseFile wrote to, the temp dir plus
				// /license.db.
				String licenseFileTemporaryPath = CloudSyncuUtils.getTempFilesDirPath(mContext) + "/" + "license.db";
				String licenseFileActualPath =  CloudSyncuUtils.getDocumentsDirPath(mContext) + "license.db";
				// The version is saved before decompression, so a later run treats this version as
				// current whatever decompression returns.
				CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref", "currentVersion", latestCloudDBFileVersion);
				JdsuLog.i("Cloud Licencer", "license Db, Uncompression in progress.... Destination Location -> " + licenseFileActualPath);
				JdsuLog.i("Cloud Licencer", "license Db, JNI Call");
				ASIzpaqDecompresser zpaq = new ASIzpaqDecompresser();
		
				// Decompresses from the temp file straight into the documents directory.
				boolean ret = zpaq.unCompressData(licenseFileTemporaryPath , licenseFileActualPath);
				JdsuLog.i("Cloud Licencer", "license Db, Uncompression completed, Ret : " + ret);
				if (ret)
				{
					callbackLicenseUpdateStatus(0);
				}
				else
				{
					// -4: uncompression failed
					callbackLicenseUpdateStatus(-4);
				}
				// Called only after a download; the up-to-date and failure paths keep the client.
				abortConnection();
			}
		}
		else
		{
			callbackLicenseUpdateStatus(-1);
			JdsuLog.i("Cloud Licencer", "Operaion Failed, Error in reading latest version from server");
		}
	}
	/**
	 * With no listener set, status codes are dropped silently.
	 */
	private void callbackLicenseUpdateStatus(int resultCode)
	{
		if (mLicenseUpdateListener != null )
		{
			mLicenseUpdateListener.onLicenseUpdate(resultCode);
		}

	}
	/**
	 * Returns the value of the currentVersion attribute of item tpsmobile in domain optioning. It
	 * returns null if the client is missing, the response is null, the first attribute is null or
	 * any exception is caught.
	 */
	private String getAmazonDBFileLatestVersion()
	{
		JdsuLog.i("Cloud Licneser", "Reading Database file version...");
		JdsuLog.i("Cloud Licneser", "CloudLicenser, DomainName optioning Item Attribute : tpsmobile");
		String ret = null;
		if (mAmazonSimpleDBClient == null)
		{
			return ret;
		}
		try
		{
			// The first argument is the domain name and the second is the item name.
			GetAttributesRequest attrs = new GetAttributesRequest("optioning", "tpsmobile");
			List<String> attrKeys = new ArrayList<String>();
			attrKeys.add(DB_LATEST_VERSION_ATTRIBUTE_KEY);
			attrs.setAttributeNames(attrKeys);
			JdsuLog.i("Cloud Licneser", "Reading Db Version, attribute result for key => " + DB_LATEST_VERSION_ATTRIBUTE_KEY);
			GetAttributesResult reponse = mAmazonSimpleDBClient.getAttributes(attrs);
			if (reponse == null)
			{
				JdsuLog.i("Cloud Licneser", "Reading Db Version Failed, empty attribute result");	
			}
			else
			{
				// Only one attribute name is requested, so the first returned attribute is taken
				// as currentVersion.
				Attribute firstAttributeResult = reponse.getAttributes().get(0);
				if (firstAttributeResult == null)
				{
					JdsuLog.i("Cloud Licneser", "Reading Db Version Failed, empty first attribute result");	
				}
				else
				{
					ret = firstAttributeResult.getValue();
					JdsuLog.i("Cloud Licencer", "Latest Version Found, Version => " + ret);	
					if (attrKeys != null)
					{
						attrKeys.clear();
					}
				}
			}
		}
		catch (AmazonServiceException ex)
		{
			JdsuLog.i("Cloud Licencer", "AmazonServiceException");	
			JdsuLog.dumpException(ex);
		}
		catch (AmazonClientException ex)
		{
			JdsuLog.i("Cloud Licencer", "AmazonClientException");	
			JdsuLog.dumpException(ex);
		}
		catch (Exception ex)
		{
			JdsuLog.i("Cloud Licencer", "AmazonClientException");	
			JdsuLog.dumpException(ex);
		}
		return ret;
		
	}
	/**
	 * Uploads each stored attempt record as one SimpleDB item. Each outer key becomes the item
	 * name, and each inner key and value becomes an attribute.
	 */
	private void updateCloudServerForTPSDevices()
	{
		JdsuLog.i("Cloud Licneser","Executing LincenceUpdatethread... updateData()->updateCloudServerForTPSDevices starts" );

		ArrayList<ReplaceableItem> putItemList = new ArrayList<ReplaceableItem>();
		
		// A null dictionary leaves the put list empty, so no request is sent.
		Hashtable<String, Hashtable<String, String>> attemptsDict = FileUtils.getAttemptsDictionary(mContext);
		if (attemptsDict != null)
		{
			// Iterates over a shallow copy of the outer table; the inner tables are still the same
			// objects.
			Hashtable<String, Hashtable<String, String>> mDict = (Hashtable<String, Hashtable<String, String>>)attemptsDict.clone();

			Set<String> keys = mDict.keySet();
			for (String outerHashTablekey : keys) 
			{
				ReplaceableItem replaceableItem = new ReplaceableItem(outerHashTablekey);
				Hashtable<String, String> innerAttempts = mDict.get(outerHashTablekey);
				ArrayList<ReplaceableAttribute> replaceableAtributeList = new ArrayList<ReplaceableAttribute>();
				
				Set<String> innerHashTablekeys = innerAttempts.keySet();
				for(String innerHashTablekey:innerHashTablekeys)
				{
					// Replace set to true overwrites earlier values for the attribute name instead
					// of adding another value.
					ReplaceableAttribute replaceableAtribute  = new ReplaceableAttribute(innerHashTablekey, innerAttempts.get(innerHashTablekey), Boolean.valueOf(true));
					replaceableAtributeList.add(replaceableAtribute);
				}
				replaceableItem.setAttributes(replaceableAtributeList);
				JdsuLog.i("Cloud Licneser","Executing "+"updateCloudServerForTPSDevices adding replaceableItem");
				putItemList.add(replaceableItem);
			}
		}
		
		// Skips the network call when there is nothing to upload.
		if(putItemList.size() > 0)
		{
			BatchPutAttributesRequest batchPutAttributesRequest = new BatchPutAttributesRequest(mLogDomainName,putItemList);
			try 
			{
				 mAmazonSimpleDBClient.batchPutAttributes(batchPutAttributesRequest);
				 JdsuLog.i("Cloud Licneser","Executing LincenceUpdatethread... updateData()->updateCloudServerForTPSDevices Uploaded Attributes successfully" );
				// Local records are cleared only after the batch put returns. On a SimpleDB
				// exception they stay on disk for the next run.
				FileUtils.clearAttemptsDictionary(mContext);
			 }
			 catch (AmazonServiceException exp) 
			 {
				JdsuLog.e("Cloud Licencer", "AmazonServiceException  occured...... ",exp);
			 }
			 catch (AmazonClientException exp) 
			 {
				JdsuLog.e("Cloud Licencer", "AmazonClientException occured....... ",exp);
			 }
		}
		
		JdsuLog.i("Cloud Licneser","Executing LincenceUpdatethread... updateData()->updateCloudServerForTPSDevices ends" );
		
	}
    /**
     * Sets the updated entry of an existing device record to optString.
     */
    void optionLevel(String optString,String deviceSerialNumber)
    {
    	JdsuLog.i("Cloud Licneser","Executing optionLevel Starts");
		Hashtable<String, String> obj = mAttemptDictionary.get(deviceSerialNumber);
		// Both conditions are needed: an unknown serial number, or a dictionary of 25 or more
		// entries, leaves everything unchanged.
		if (obj != null && mAttemptDictionary.size() < 25)
		{
			obj.put("updated", optString);
			JdsuLog.i("Cloud Licneser","Executing optionLevel Ends");
		}
    }
    /**
     * Downloads the license file into the temp directory and returns true only if at least one
     * byte was written. Errors inside are logged and turned into false.
     */
    private boolean downloadLicenseFile(String url) throws IOException
    {
    	JdsuLog.i("Cloud Licneser","Request for license file, licenseUrl -> " + url);
    	boolean ret = false;
    	HttpsURLConnection httpUrlConnection	= null;
    	InputStream inputStream 				= null;
    	OutputStream outputStream				= null;
    	try
    	{
    		JdsuLog.i("Cloud Licneser","Connecting to server...");
	    	URL licenseURLObj 			= new URL(url);
	    	httpUrlConnection  			= (HttpsURLConnection)licenseURLObj.openConnection();
	    	httpUrlConnection.connect();
	    	JdsuLog.i("Cloud Licneser","Connection established");
	    	int responseCode 			= httpUrlConnection.getResponseCode();
	    	// Any status other than 200, such as 404 or 304, ends the download before the headers
	    	// are read.
	    	if (responseCode != HttpsURLConnection.HTTP_OK)
	    	{
		    	JdsuLog.i("Cloud Licneser", "Response Failed, responseCode : " + responseCode);
	    		return false;
	    	}
	    	else
	    	{
		    	Map <String, List<String>> responseHeaderMap 	= httpUrlConnection.getHeaderFields();
		    	// The signature, version and inflated-size headers are all required before
		    	// anything is written.
		    	if (responseHeaderMap == null || responseHeaderMap.size() <= 0)
		    	{
			    	JdsuLog.i("Cloud Licneser", "Reading license failed, unable to fetch response header");	
		    		return false;
		    	}
		    	// The value list of a present header is read by its first element only.
		    	String signature 						= responseHeaderMap.get(AMAZON_SIGNATURE_KEY_TYPE_ONE).get(0);			    	
		    	if (signature == null || signature.length() <= 0) 
		    	{
					signature 						= responseHeaderMap.get(AMAZON_SIGNATURE_KEY_TYPE_TWO).get(0);			    	
		    	}
		    	String version 							= responseHeaderMap.get(AMAZON_VERSION_KEY_TYPE_ONE).get(0);			    	
		    	if (version == null || version.length() <= 0) 
		    	{
					version 							= responseHeaderMap.get(AMAZON_VERSION_KEY_TYPE_TWO).get(0);			    	
		    	}
		    	String inflatedSize						= responseHeaderMap.get(AMAZON_INFLATED_SIZE_KEY_TYPE_ONE).get(0); 
		    	if (inflatedSize == null || inflatedSize.length() <= 0) 
		    	{
					inflatedSize						= responseHeaderMap.get(AMAZON_INFLATED_SIZE_KEY_TYPE_TWO).get(0); 
		    	}
		    	// The stored expected size is the header's inflated size, not the compressed
		    	// length being downloaded.
		    	String expectedDownloadByteSize    		= inflatedSize;
		    	JdsuLog.i("Cloud Licneser", "Reading license file, Found, Signature : " + signature + " version : " + version + " size : " + inflatedSize);
		    	// Checked again after both header spellings have been tried; any blank value
		    	// aborts before preferences change.
		    	if (signature == null || signature.length() <=0 || version == null || version.length() <=0 || inflatedSize == null || inflatedSize.length() <=0)
		    	{
			    	JdsuLog.i("Cloud Licneser", "Something went wrong while reading the amazon signature, version and size");
		    		return false;
		    	}
	    		// Header metadata is saved before the body is fetched, so it reflects this
	    		// response even if writing fails later.
	    		updatePreferences(signature, version, expectedDownloadByteSize);

	    		String temporaryFileLocation	 	= CloudSyncuUtils.getTempFilesDirPath(mContext);
			    JdsuLog.i("Cloud Licneser", "Writing file to temporary storage, location -> " + temporaryFileLocation + "/" + "license.db");
			    byte[] buf 					 = new byte[LICENSE_STREAM_BUFFER_SIZE];
			    inputStream 				 = httpUrlConnection.getInputStream();
			    // Checked after the input stream is opened; the finally block still closes that
			    // stream.
			    if (temporaryFileLocation == null || temporaryFileLocation.length() <=0)
			    {
			    	JdsuLog.i("Cloud Licneser", "Write failed, Unable to fetch temporary storage");
			    	return false;
			    }
			    outputStream 				 = new FileOutputStream(temporaryFileLocation + "/" + "license.db");
			    int len 					 = 0;
			    int totalLengthRed 			 = 0;
			    // Copies until end of stream. A 2500-byte body needs at least three reads, for
			    // example 1024, 1024 and 452.
			    while ((len = inputStream.read(buf)) != -1)
			    {
					outputStream.write(buf,0,len);
					totalLengthRed += len;
				}
			    JdsuLog.i("Cloud Licneser", "Writing file succeded, size : " + totalLengthRed + " bytes");
			    // A zero-byte body counts as failure even with a 200 status.
			    if (totalLengthRed > 0) 
			    {
			    	ret = true;
				}
			    else
			    {
			    	JdsuLog.i("Cloud Licneser", "Write file failed, no bytes red from input stream, check server");
			    	ret 			 = false;
				}
		    }
    	}
    	catch (Exception ex)
    	{	
	    	JdsuLog.e("Cloud Licneser", "Unknown Exception");
	    	JdsuLog.dumpException(ex);
	    	ret 			 		 = false;
    	}
    	finally
    	{
    		// Closes the file, then the stream, then disconnects. A close failure also turns the
    		// result into false.
    		try
    		{
    			if (outputStream != null)
    			{
		    		outputStream.close();
    			}
		    	if (inputStream != null)
		    	{
		    		inputStream.close();
		    	}
		    	if (httpUrlConnection != null)
		    	{
		    		httpUrlConnection.disconnect();
		    	}
			}
    		catch (IOException ex)
			{
    	    	JdsuLog.e("Cloud Licneser", "IO Exception");
    	    	JdsuLog.dumpException(ex);
    	    	ret 			 		 = false;
			}
    	}
    	return ret;
    }
	/**
	 * Saves the header values under fixed keys in the same preference file that holds
	 * currentVersion.
	 */
	private void updatePreferences(String signature,String versionID, String expectedDownloadByteSize) 
	{
		CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref", "Signature", signature);
		CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref", "versionID", versionID);
		CloudSyncuUtils.storeValueInPreference(mContext, "Sync_Cloud_Pref", "expectedSize", expectedDownloadByteSize);
	}
	/**
	 * After this, the listener is cleared and the client is shut down; a later updateData rebuilds
	 * the client.
	 */
	public void releaseObjects()
	{
		stopRunningThreads();
		abortConnection();
		if (mLicenseUpdateListener != null)
		{
			mLicenseUpdateListener = null;
		}
	}
	private void stopRunningThreads() 
	{
		
	}
	
	/**
	 * Shuts down the SimpleDB client and drops both references, so the next updateData creates
	 * fresh ones.
	 */
	private void abortConnection() 
	{
		if(mAmazonClientManager!=null)
		{
			mAmazonClientManager = null;
		}
		if(mAmazonSimpleDBClient != null)
		{
			mAmazonSimpleDBClient.shutdown();
			mAmazonSimpleDBClient = null;
		}
	}
}
